/*
 * Looks up the progress bar and the continue button under source and routes the button's clicks to
 * onContinueClick; reset nulls the two fields but leaves the listener set on the view.
 */
package com.jalvizo.imoji.fragments.welcome;

import android.view.View;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.NavigateForwardButton;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/** The views every sign-up step has; each step's own injector starts here. */
public class SignupStepFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final SignupStepFragment fragment, Object source)
  {
    fragment.progressBar = ((SmoothProgressBar)finder.findRequiredView(source, R.id.pb_loading, "field 'progressBar'"));
    // The description names both the field and the method, so a missing bt_continue is reported
    // for both at once.
    View view = finder.findRequiredView(source, R.id.bt_continue, "field 'continueButton' and method 'onContinueClick'");
    fragment.continueButton = ((NavigateForwardButton)view);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // onContinueClick validates the form and sends, unless a request is already in flight.
        fragment.onContinueClick();
      }
    });
  }

  public static void reset(SignupStepFragment fragment)
  {
    fragment.progressBar = null;
    fragment.continueButton = null;
  }
}
