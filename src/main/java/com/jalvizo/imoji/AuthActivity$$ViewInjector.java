/*
 * Binds AuthActivity's splash screen layout and toolbar fields to views found by resource id in
 * the given source, and clears both again on reset; each lookup uses findRequiredView, with the
 * field name as its error label.
 */
package com.jalvizo.imoji;

import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

public class AuthActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.jalvizo.imoji.AuthActivity target, Object source) {
      target.splashScreen = (RelativeLayout) finder.findRequiredView(source, com.jalvizo.imoji.fbmessenger.prod.R.id.splash_screen, "field 'mSplashScreen'");
      target.toolbar = (Toolbar) finder.findRequiredView(source, com.jalvizo.imoji.fbmessenger.prod.R.id.action_bar, "field 'mToolbar'");
    }

  /**
   * Nulls both fields so the activity keeps no references to views that are no longer used.
   */
  public static void reset(com.jalvizo.imoji.AuthActivity target) {
      target.splashScreen = null;
      target.toolbar = null;
    }
}
