package com.jalvizo.imoji.fragments.profile;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click on the login button; forwards it to onSignupButtonClick, which picks the action
 * by id, giving "login".
 */
final class ProfileSignupFragment$$ViewInjector$4 extends DebouncingOnClickListener {

   final ProfileSignupFragment fragment;

   ProfileSignupFragment$$ViewInjector$4(ProfileSignupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void doClick(View view) {
      this.fragment.onSignupButtonClick(view);
   }
}
