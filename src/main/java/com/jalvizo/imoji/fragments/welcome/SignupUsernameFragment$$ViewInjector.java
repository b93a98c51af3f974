package com.jalvizo.imoji.fragments.welcome;

import android.view.View;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.NavigateForwardButton;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class SignupUsernameFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final SignupUsernameFragment fragment, Object source)
  {
    fragment.progressBar = ((SmoothProgressBar)finder.findRequiredView(source, R.id.pb_loading, "field 'progressBar'"));
    fragment.usernameField = ((CustomEditText)finder.findRequiredView(source, R.id.et_username, "field 'usernameField'"));
    View view = finder.findRequiredView(source, R.id.bt_continue, "field 'continueButton' and method 'onContinueClick'");
    fragment.continueButton = ((NavigateForwardButton)view);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        fragment.onContinueClick();
      }
    });
  }

  public static void reset(SignupUsernameFragment fragment)
  {
    fragment.progressBar = null;
    fragment.usernameField = null;
    fragment.continueButton = null;
  }
}
