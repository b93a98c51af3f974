package com.jalvizo.imoji.fragments.imoji;

import android.view.View;

class ImojiSearchFragment$1 implements View.OnFocusChangeListener {
    final ImojiSearchFragment outerFragment;

    ImojiSearchFragment$1(final ImojiSearchFragment fragment) {
        this.outerFragment = fragment;
    }

    @Override
    public void onFocusChange(final View v, final boolean isFocused) {
    }
}
