package com.jalvizo.imoji.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.widget.CustomTextView;

/**
 * Caches a row's views and is stored as the row's tag, so getView skips the lookups.
 */
class BaseConversationFragment$ViewHolder
  {
    ImageView photo;

    CustomTextView convoName;

    CustomTextView time;

    CustomTextView lastMessage;

    public BaseConversationFragment$ViewHolder(View v) {
      ButterKnife.inject(this, v);
    }
  }
