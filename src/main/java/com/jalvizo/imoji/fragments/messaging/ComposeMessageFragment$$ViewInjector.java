/*
 * Binds the compose screen's progress bar, splash container, recipient token box and that box's
 * layout by looking up each required view id in the source through ButterKnife's Finder, and nulls
 * the same four fields in reset. ButterKnife.inject and ButterKnife.reset on the fragment reach
 * these two methods.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.TokenTextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class ComposeMessageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ComposeMessageFragment target, Object source) {
    target.progressBar = (SmoothProgressBar) finder.findRequiredView(source, R.id.pb_loading, "field 'mProgress'");
    target.splashContainer = (RelativeLayout) finder.findRequiredView(source, R.id.rl_splash_container, "field 'mSplashContainer'");
    target.toBoxEditText = (TokenTextView) finder.findRequiredView(source, R.id.et_to_box, "field 'mToBoxEt'");
    target.toBoxLayout = (RelativeLayout) finder.findRequiredView(source, R.id.to_box_layout, "field 'mToBoxLayout'");
  }

  /**
   * Called through ButterKnife.reset from onDestroyView; after it, fragment code touching these
   * views sees null until the next inject.
   */
  public static void reset(ComposeMessageFragment target) {
    target.progressBar = null;
    target.splashContainer = null;
    target.toBoxEditText = null;
    target.toBoxLayout = null;
  }
}
