/*
 * Binds the four sign-in buttons of ProfileSignupFragment's layout and routes all their clicks to
 * onSignupButtonClick, which tells them apart by view id. inject looks up each view, stores it in
 * its field and attaches one of four listener classes; reset nulls the fields when
 * ButterKnife.reset runs in onDestroyView. Each listener extends ButterKnife's
 * DebouncingOnClickListener, whose onClick drops a click arriving before the previous one's
 * re-enable has run on the main thread and passes the rest to doClick.
 */
package com.jalvizo.imoji.fragments.profile;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;
import butterknife.internal.DebouncingOnClickListener;

public class ProfileSignupFragment$$ViewInjector {
  public static void inject(Finder finder, final com.jalvizo.imoji.fragments.profile.ProfileSignupFragment target, Object source) {
    // One local is reused for each lookup, and each listener is set on the view just stored.
    View view;
    // findRequiredView fails when the id is absent, naming the field and method from this text in
    // the error.
    view = finder.findRequiredView(source, R.id.ll_email_signup, "field 'mEmailSignupBt' and method 'onSignupButtonClick'");
    target.emailSignupButton = view;
    view.setOnClickListener(new EmailSignupOnClick(target));
    view = finder.findRequiredView(source, R.id.ll_facebook_signup, "field 'mFacebookSignupBt' and method 'onSignupButtonClick'");
    target.facebookSignupButton = view;
    view.setOnClickListener(new FacebookSignupOnClick(target));
    view = finder.findRequiredView(source, R.id.ll_google_signup, "field 'mGoogleSignupBt' and method 'onSignupButtonClick'");
    target.googleSignupButton = view;
    view.setOnClickListener(new GoogleSignupOnClick(target));
    view = finder.findRequiredView(source, R.id.bt_login, "field 'mLoginBt' and method 'onSignupButtonClick'");
    target.loginButton = view;
    view.setOnClickListener(new LoginOnClick(target));
  }

  public static void reset(com.jalvizo.imoji.fragments.profile.ProfileSignupFragment target) {
    target.emailSignupButton = null;
    target.facebookSignupButton = null;
    target.googleSignupButton = null;
    target.loginButton = null;
  }

  /**
   * The four listener classes below differ only in name; each forwards the clicked view so the
   * fragment can read its id.
   */
  static final class EmailSignupOnClick extends DebouncingOnClickListener {

    final ProfileSignupFragment fragment;

    EmailSignupOnClick(ProfileSignupFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
      this.fragment.onSignupButtonClick(view);
    }
  }

  static final class FacebookSignupOnClick extends DebouncingOnClickListener {

    final ProfileSignupFragment fragment;

    FacebookSignupOnClick(ProfileSignupFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
      this.fragment.onSignupButtonClick(view);
    }
  }

  static final class GoogleSignupOnClick extends DebouncingOnClickListener {

    final ProfileSignupFragment fragment;

    GoogleSignupOnClick(ProfileSignupFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
      this.fragment.onSignupButtonClick(view);
    }
  }

  static final class LoginOnClick extends DebouncingOnClickListener {

    final ProfileSignupFragment fragment;

    LoginOnClick(ProfileSignupFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
      this.fragment.onSignupButtonClick(view);
    }
  }
}
