package com.jalvizo.imoji.fragments.profile;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click on the email signup view; forwards it to onSignupButtonClick, which picks the
 * action by id.
 */
final class ProfileSignupFragment$$ViewInjector$1 extends DebouncingOnClickListener {

   final ProfileSignupFragment fragment;

   ProfileSignupFragment$$ViewInjector$1(ProfileSignupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void doClick(View view) {
      this.fragment.onSignupButtonClick(view);
   }
}
