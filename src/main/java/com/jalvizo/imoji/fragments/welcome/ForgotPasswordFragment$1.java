package com.jalvizo.imoji.fragments.welcome;

import android.view.View;

class ForgotPasswordFragment$1 implements View.OnClickListener {
    final ForgotPasswordFragment fragment;

  ForgotPasswordFragment$1(ForgotPasswordFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    // A tap after the fragment has detached is ignored, because there is no fragment manager to
    // pop.
    if (fragment.isAdded()) {
      fragment.hideKeyboard();
      fragment.getFragmentManager().popBackStack();
    }
  }
}
