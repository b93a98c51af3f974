/*
 * Holds a cell's ImageView, bound once from the inflated view on construction.
 */
package com.jalvizo.imoji.fragments.imoji;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

class ViewHolder {
    ImageView imageView;
    public ViewHolder(View v) {
        ButterKnife.inject(this, v);
    }
}
