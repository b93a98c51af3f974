/*
 * Binds a HeaderViewHolder's picture and username fields to the iv_pic and tv_username views of a
 * source, and reset nulls both fields.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomTextView;

public class MessageHeaderAdapter$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MessageHeaderAdapter.HeaderViewHolder target, Object source) {
    // findRequiredView fails, naming the quoted field, if either id is missing from the source.
    target.picture = (ImageView) finder.findRequiredView(source, R.id.iv_pic, "field 'pic'");
    target.username = (CustomTextView) finder.findRequiredView(source, R.id.tv_username, "field 'username'");
  }

  public static void reset(MessageHeaderAdapter.HeaderViewHolder target) {
    target.picture = null;
    target.username = null;
  }
}
