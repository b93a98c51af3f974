/*
 * Binds SignupFragment's views: the shared step views first, through the parent's injector, then
 * the e-mail and password fields; reset undoes both in the same order.
 */
package com.jalvizo.imoji.fragments.welcome;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomEditText;

public class SignupFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final SignupFragment fragment, Object source)
  {
    // Runs first so that progressBar and continueButton, with its click handler, are bound before
    // this form's own fields.
    SignupStepFragment$$ViewInjector.inject(finder, fragment, source);
    fragment.emailField = ((CustomEditText)finder.findRequiredView(source, R.id.et_email, "field 'emailField'"));
    fragment.passwordField = ((CustomEditText)finder.findRequiredView(source, R.id.et_password, "field 'passwordField'"));
  }

  public static void reset(SignupFragment fragment)
  {
    SignupStepFragment$$ViewInjector.reset(fragment);
    fragment.emailField = null;
    fragment.passwordField = null;
  }
}
