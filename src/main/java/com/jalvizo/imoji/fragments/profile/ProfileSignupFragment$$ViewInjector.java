package com.jalvizo.imoji.fragments.profile;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ProfileSignupFragment$$ViewInjector {
  /**
   * All four views call the same handler, and the view id decides the action. findRequiredView
   * fails if any of these ids is missing from the layout.
   */
  public static void inject(Finder finder, final com.jalvizo.imoji.fragments.profile.ProfileSignupFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_email_signup, "field 'mEmailSignupBt' and method 'onSignupButtonClick'");
    target.emailSignupButton = view;
    view.setOnClickListener(new ProfileSignupFragment$$ViewInjector$1(target));
    view = finder.findRequiredView(source, R.id.ll_facebook_signup, "field 'mFacebookSignupBt' and method 'onSignupButtonClick'");
    target.facebookSignupButton = view;
    view.setOnClickListener(new ProfileSignupFragment$$ViewInjector$2(target));
    view = finder.findRequiredView(source, R.id.ll_google_signup, "field 'mGoogleSignupBt' and method 'onSignupButtonClick'");
    target.googleSignupButton = view;
    view.setOnClickListener(new ProfileSignupFragment$$ViewInjector$3(target));
    view = finder.findRequiredView(source, R.id.bt_login, "field 'mLoginBt' and method 'onSignupButtonClick'");
    target.loginButton = view;
    view.setOnClickListener(new ProfileSignupFragment$$ViewInjector$4(target));
  }

  /**
   * Clears the field references only; the click listeners stay attached to the views.
   */
  public static void reset(com.jalvizo.imoji.fragments.profile.ProfileSignupFragment target) {
    target.emailSignupButton = null;
    target.facebookSignupButton = null;
    target.googleSignupButton = null;
    target.loginButton = null;
  }
}
