package com.jalvizo.imoji.fragments.messaging;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.widget.CustomTextView;

/**
 * Row views are bound once at inflation and kept as the row's tag, so a recycled row reuses them.
 */
class ComposeMessageFragment$ViewHolder
{

    CustomTextView name;
    ImageView onImoji;
    CustomTextView phone;
    CustomTextView phoneType;
    ImageView profileImage;

    public ComposeMessageFragment$ViewHolder(View view)
    {
        ButterKnife.inject(this, view);
    }
}
