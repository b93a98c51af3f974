/*
 * Binds the activity's splash layout and loading bar into its fields, and clears both again in
 * reset.
 */
package com.jalvizo.imoji;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class SecretAuthActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SecretAuthActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field name goes into that
    // error.
    view = finder.findRequiredView(source, R.id.splash_screen, "field 'mSplashScreen'");
    target.splashScreen = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.pb_loading, "field 'mCircularProgressBar'");
    target.progressBar = (CircularProgressBar) view;
  }

  public static void reset(SecretAuthActivity target) {
    target.splashScreen = null;
    target.progressBar = null;
  }
}
