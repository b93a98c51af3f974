/*
 * Fills the header holder's one text view from an inflated header row, and reset clears it again;
 * HeaderViewHolder's constructor reaches inject through ButterKnife.inject.
 */
package com.jalvizo.imoji.fragments;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomTextView;

public class ContactsFragment$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jalvizo.imoji.fragments.ContactsFragment.HeaderViewHolder target, Object source) {
    target.header = (CustomTextView) finder.findRequiredView(source, R.id.tv_header, "field 'header'");
  }

  public static void reset(com.jalvizo.imoji.fragments.ContactsFragment.HeaderViewHolder target) {
    target.header = null;
  }
}
