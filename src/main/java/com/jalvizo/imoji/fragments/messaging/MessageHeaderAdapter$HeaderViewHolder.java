package com.jalvizo.imoji.fragments.messaging;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.jalvizo.imoji.widget.CustomTextView;

/**
 * The fields are filled by the view injector, not by this constructor.
 */
class MessageHeaderAdapter$HeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * Null before injection and again after reset.
     */
    ImageView picture;
    CustomTextView username;

    protected MessageHeaderAdapter$HeaderViewHolder() {
        super(null);
    }
}
