package com.jalvizo.imoji.fragments.messaging;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.widget.CustomTextView;

class UrlLinksFragment$ViewHolder {
        ImageView image;
        CustomTextView description;
        CustomTextView url;

        /**
         * Binds image, description and url once, when the row view is first inflated.
         */
        public UrlLinksFragment$ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
