package com.jalvizo.imoji.fragments.welcome;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Routes continue-button taps to onContinueClick. The debouncing base class drops rapid repeat
 * taps.
 */
final class ForgotPasswordFragment$$ViewInjector$1 extends DebouncingOnClickListener {
  final ForgotPasswordFragment fragment;

  ForgotPasswordFragment$$ViewInjector$1(ForgotPasswordFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onContinueClick();
  }
}
