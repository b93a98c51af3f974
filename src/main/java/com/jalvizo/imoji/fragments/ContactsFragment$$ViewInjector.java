/*
 * Binds the two views ContactsFragment needs from its inflated layout: inject finds the list and
 * the progress bar by id and casts them into the fragment's fields, and reset nulls both.
 */
package com.jalvizo.imoji.fragments;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactsFragment$$ViewInjector {
  /**
   * findRequiredView fails with the given description when the id is absent, so the layout must
   * contain both ids.
   */
  public static void inject(ButterKnife.Finder finder, final com.jalvizo.imoji.fragments.ContactsFragment target, Object source) {
    target.contactList = (StickyListHeadersListView) finder.findRequiredView(source, R.id.lv_contacts, "field 'mContactList'");
    target.progressBar = (SmoothProgressBar) finder.findRequiredView(source, R.id.pb_loading, "field 'mProgress'");
  }

  public static void reset(com.jalvizo.imoji.fragments.ContactsFragment target) {
    target.contactList = null;
    target.progressBar = null;
  }
}
