package com.jalvizo.imoji.fragments.welcome;

import android.view.View;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.NavigateForwardButton;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class SignupFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final SignupFragment fragment, Object source)
  {
    fragment.progressBar = ((SmoothProgressBar)finder.findRequiredView(source, R.id.pb_loading, "field 'progressBar'"));
    fragment.emailField = ((CustomEditText)finder.findRequiredView(source, R.id.et_email, "field 'emailField'"));
    fragment.passwordField = ((CustomEditText)finder.findRequiredView(source, R.id.et_password, "field 'passwordField'"));
    View view = finder.findRequiredView(source, R.id.bt_continue, "field 'continueButton' and method 'onContinueClick'");
    fragment.continueButton = ((NavigateForwardButton)view);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        fragment.onContinueClick();
      }
    });
  }

  public static void reset(SignupFragment fragment)
  {
    fragment.progressBar = null;
    fragment.emailField = null;
    fragment.passwordField = null;
    fragment.continueButton = null;
  }
}
