package com.jalvizo.imoji.fragments.imoji;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

class ImojiSearchFragment$ViewHolder {
    ImageView imoji;

    public ImojiSearchFragment$ViewHolder(final View view) {
        // Binds imoji from the inflated item view, so the holder is only valid for that view.
        ButterKnife.inject(this, view);
    }
}
