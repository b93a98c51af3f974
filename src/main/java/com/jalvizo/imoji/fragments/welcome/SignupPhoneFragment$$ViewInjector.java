/*
 * Binds the phone signup fragment's views to its fields. inject looks up each required view by id
 * in the source, casts it to the field's type, and wires the continue button to the fragment's
 * continue handler. reset clears the same six fields, so the two methods must stay in step, and it
 * runs when the fragment's view is torn down.
 */
package com.jalvizo.imoji.fragments.welcome;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.NavigateForwardButton;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class SignupPhoneFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final SignupPhoneFragment target, Object source)
  {
    target.countryCodeEt = ((CustomEditText)finder.findRequiredView(source, R.id.tv_country_code, "field 'mCountryCodeTv'"));
    target.phoneEt = ((CustomEditText)finder.findRequiredView(source, R.id.et_phone, "field 'mPhoneEt'"));
    target.countrySpinner = ((Spinner)finder.findRequiredView(source, R.id.sp_country, "field 'mCountrySpinner'"));
    target.progressBar = ((SmoothProgressBar)finder.findRequiredView(source, R.id.pb_loading, "field 'mProgress'"));
    target.nextButton = ((NavigateForwardButton)finder.findRequiredView(source, R.id.bt_next, "field 'mNextBtn'"));
    // The description string only feeds the error raised when this id is missing from the layout.
    View view = finder.findRequiredView(source, R.id.bt_continue, "field 'mContinueBt' and method 'onContineClick'");
    target.continueButton = ((NavigateForwardButton)view);
    // Debouncing drops rapid repeat taps, on top of the fragment's own submitting guard.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onContinueClick();
      }
    });
  }

  public static void reset(SignupPhoneFragment target)
  {
    target.countryCodeEt = null;
    target.phoneEt = null;
    target.countrySpinner = null;
    target.progressBar = null;
    target.nextButton = null;
    target.continueButton = null;
  }
}
