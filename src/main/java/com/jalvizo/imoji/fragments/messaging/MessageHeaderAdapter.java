/*
 * Holds only a RecyclerView view holder whose picture and username views are filled in by its
 * ButterKnife injector, not by its constructor.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jalvizo.imoji.widget.CustomTextView;

class MessageHeaderAdapter {

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        CustomTextView username;

        protected HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
