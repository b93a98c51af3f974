/*
 * Binds the login screen's progress bar, credential fields, forgot-password text and login button
 * into a LoginFragment, and sends login-button taps to onLoginClick; reset sets all five fields
 * back to null.
 */
package com.jalvizo.imoji.fragments.welcome;

import android.view.View;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.CustomTextView;
import com.jalvizo.imoji.widget.NavigateForwardButton;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import butterknife.internal.DebouncingOnClickListener;

public class LoginFragment$$ViewInjector
{
  /**
   * findRequiredView fails with the quoted description if any of the five ids is absent from
   * source. Only the login button receives a click listener; the forgot-password text gets its
   * listener later in LoginFragment.onFragmentReady.
   */
  public static void inject(ButterKnife.Finder finder, LoginFragment fragment, Object source)
  {
    fragment.progressBar = ((SmoothProgressBar)finder.findRequiredView(source, R.id.pb_loading, "field 'mSmoothProgressBar'"));
    fragment.emailOrUsernameField = ((CustomEditText)finder.findRequiredView(source, R.id.et_email_or_username, "field 'mEmailOrUsernameEt'"));
    fragment.passwordField = ((CustomEditText)finder.findRequiredView(source, R.id.et_password, "field 'mPasswordEt'"));
    fragment.forgotPasswordTv = ((CustomTextView)finder.findRequiredView(source, R.id.tv_forgot_pass, "field 'mForgotPassTv'"));
    View view = finder.findRequiredView(source, R.id.bt_login, "field 'mLoginBt' and method 'onLoginClick'");
    fragment.loginButton = ((NavigateForwardButton)view);
    view.setOnClickListener(new LoginOnClick(fragment));
  }

  /**
   * LoginFragment calls this through ButterKnife.reset in onDestroyView. After that, any code that
   * reads these fields finds null.
   */
  public static void reset(LoginFragment fragment)
  {
    fragment.progressBar = null;
    fragment.emailOrUsernameField = null;
    fragment.passwordField = null;
    fragment.forgotPasswordTv = null;
    fragment.loginButton = null;
  }

  /**
   * The debouncing base class calls doClick and drops taps that come too soon after the previous
   * one. This sits in front of the loggingIn check in onLoginClick.
   */
  static final class LoginOnClick extends DebouncingOnClickListener {
    final LoginFragment fragment;

    LoginOnClick(LoginFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
      fragment.onLoginClick();
    }
  }
}
