package com.jalvizo.imoji.fragments.profile;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click on the Google signup view; forwards it to onSignupButtonClick, which picks the
 * action by id.
 */
final class ProfileSignupFragment$$ViewInjector$3 extends DebouncingOnClickListener {

   final ProfileSignupFragment fragment;

   ProfileSignupFragment$$ViewInjector$3(ProfileSignupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void doClick(View view) {
      this.fragment.onSignupButtonClick(view);
   }
}
