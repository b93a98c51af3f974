package com.jalvizo.imoji.fragments.welcome;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Sends login-button taps to onLoginClick. The debouncing base class drops rapid repeat taps.
 */
final class LoginFragment$$ViewInjector$1 extends DebouncingOnClickListener {
  final LoginFragment fragment;

  LoginFragment$$ViewInjector$1(LoginFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onLoginClick();
  }
}
