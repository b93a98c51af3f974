package com.jalvizo.imoji.fragments;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.AutoResizeTextView;

/**
 * Stored as the cell view's tag so a recycled cell reuses its bound views.
 */
class CategoryFragment$ViewHolder {
    View topDivider;

    AutoResizeTextView titleView;

    View bottomDivider;

    ImageView imojiView;

    AnimatorSet animator;

    public CategoryFragment$ViewHolder(View view) {
        ButterKnife.inject(this, view);
        // The animator targets imojiView, so inject must run first.
        animator = (AnimatorSet) AnimatorInflater.loadAnimator(Utils.getContext(), R.animator.imoji_animator);
        animator.setTarget(imojiView);
    }
}
