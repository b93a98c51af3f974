/*
 * Binds the reset-password screen's email-or-username field, continue button and progress bar into
 * a ForgotPasswordFragment, and routes continue-button taps to onContinueClick; reset sets those
 * same three fields back to null.
 */
package com.jalvizo.imoji.fragments.welcome;

import android.view.View;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.NavigateForwardButton;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import butterknife.internal.DebouncingOnClickListener;

public class ForgotPasswordFragment$$ViewInjector
{
  /**
   * findRequiredView fails with the quoted description if an id is missing from source, so the
   * layout passed in must contain all three ids.
   */
  public static void inject(ButterKnife.Finder finder, ForgotPasswordFragment fragment, Object source)
  {
    fragment.emailOrUsernameField = ((CustomEditText)finder.findRequiredView(source, R.id.et_email_or_username, "field 'mEmailOrUsernameEt'"));
    View view = finder.findRequiredView(source, R.id.bt_continue, "field 'mContBt' and method 'onContinueClick'");
    fragment.continueButton = ((NavigateForwardButton)view);
    // The continue button is the only bound view that gets a listener; the field and progress bar
    // are only assigned.
    view.setOnClickListener(new ContinueOnClick(fragment));
    fragment.progressBar = ((SmoothProgressBar)finder.findRequiredView(source, R.id.pb_loading, "field 'mSmoothProgressBar'"));
  }

  public static void reset(ForgotPasswordFragment fragment)
  {
    fragment.emailOrUsernameField = null;
    fragment.continueButton = null;
    fragment.progressBar = null;
  }

  /**
   * The debouncing base class calls doClick instead of onClick and drops taps that follow another
   * too closely, so a quick double tap does not start validation twice.
   */
  static final class ContinueOnClick extends DebouncingOnClickListener {
    final ForgotPasswordFragment fragment;

    ContinueOnClick(ForgotPasswordFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
      fragment.onContinueClick();
    }
  }
}
