/*
 * Binds SignupUsernameFragment's views: the step's progress bar and continue button through the
 * parent injector, then the required username field; reset clears them in the same order.
 */
package com.jalvizo.imoji.fragments.welcome;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomEditText;

public class SignupUsernameFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final SignupUsernameFragment fragment, Object source)
  {
    SignupStepFragment$$ViewInjector.inject(finder, fragment, source);
    fragment.usernameField = ((CustomEditText)finder.findRequiredView(source, R.id.et_username, "field 'usernameField'"));
  }

  public static void reset(SignupUsernameFragment fragment)
  {
    SignupStepFragment$$ViewInjector.reset(fragment);
    fragment.usernameField = null;
  }
}
