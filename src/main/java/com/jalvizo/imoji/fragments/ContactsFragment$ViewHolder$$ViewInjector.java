/*
 * Binds the five views of one contact row into a ViewHolder: the profile photo and the onImoji
 * marker as ImageView, and the name, phone and phone type as CustomTextView. ViewHolder's
 * constructor triggers inject once for each newly inflated row, so recycled rows reuse the filled
 * fields; reset nulls all five.
 */
package com.jalvizo.imoji.fragments;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomTextView;

public class ContactsFragment$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jalvizo.imoji.fragments.ContactsFragment.ViewHolder target, Object source) {
    target.profilePhoto = (ImageView) finder.findRequiredView(source, R.id.iv_profile_photo, "field 'profileIv'");
    target.name = (CustomTextView) finder.findRequiredView(source, R.id.tv_name, "field 'name'");
    target.phone = (CustomTextView) finder.findRequiredView(source, R.id.tv_phone, "field 'phone'");
    target.phoneType = (CustomTextView) finder.findRequiredView(source, R.id.tv_phone_type, "field 'phoneType'");
    target.onImoji = (ImageView) finder.findRequiredView(source, R.id.iv_on_imoji, "field 'onImojiIv'");
  }

  public static void reset(com.jalvizo.imoji.fragments.ContactsFragment.ViewHolder target) {
    target.profilePhoto = null;
    target.name = null;
    target.phone = null;
    target.phoneType = null;
    target.onImoji = null;
  }
}
