package com.jalvizo.imoji.fragments.imoji;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards taps on the image to onWebImageClick. The debouncing base drops repeat taps that come
 * in quick succession.
 */
final class ImojiWebSearchFragment$WebResultFragment$$ViewInjector$1 extends DebouncingOnClickListener {
    final ImojiWebSearchFragment.WebResultFragment fragment;

    ImojiWebSearchFragment$WebResultFragment$$ViewInjector$1(ImojiWebSearchFragment.WebResultFragment paramWebResultFragment) {
        this.fragment = paramWebResultFragment;
    }

    @Override
    public void doClick(View paramView) {
        this.fragment.onWebImageClick();
    }
}
