/*
 * Fills a contact row's holder with its profile image, name, phone, phone type and imoji badge
 * views, found by id in the row view, and nulls them in reset. The ViewHolder constructor calls
 * ButterKnife.inject, which reaches inject here, so a holder's view fields are set as soon as it
 * is constructed and stay set until reset.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomTextView;

public class ComposeMessageFragment$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ComposeMessageFragment.ViewHolder target, Object source) {
    target.profileImage = (ImageView) finder.findRequiredView(source, R.id.iv_profile_photo, "field 'profileIv'");
    target.name = (CustomTextView) finder.findRequiredView(source, R.id.tv_name, "field 'name'");
    target.phone = (CustomTextView) finder.findRequiredView(source, R.id.tv_phone, "field 'phone'");
    target.phoneType = (CustomTextView) finder.findRequiredView(source, R.id.tv_phone_type, "field 'phoneType'");
    target.onImoji = (ImageView) finder.findRequiredView(source, R.id.iv_on_imoji, "field 'onImojiIv'");
  }

  public static void reset(ComposeMessageFragment.ViewHolder target) {
    target.profileImage = null;
    target.name = null;
    target.phone = null;
    target.phoneType = null;
    target.onImoji = null;
  }
}
