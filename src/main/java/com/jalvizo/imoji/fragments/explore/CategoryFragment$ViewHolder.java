package com.jalvizo.imoji.fragments.explore;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.widget.CustomTextView;

class CategoryFragment$ViewHolder {
    ImageView imojiIv;
    CustomTextView categoryTv;
    View background;

    /**
     * Lookups run once per inflated row. The holder is stored as the row's tag and reused when the
     * row is recycled.
     */
    public CategoryFragment$ViewHolder(View view) {
      ButterKnife.inject(this, view);
    }
  }
