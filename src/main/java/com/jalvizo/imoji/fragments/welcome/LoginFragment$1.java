package com.jalvizo.imoji.fragments.welcome;

import android.view.View;

import com.jalvizo.imoji.fbmessenger.prod.R;

/**
 * Opens the password reset screen on the back stack, with slide animations for both entering and
 * popping.
 */
class LoginFragment$1 implements View.OnClickListener {
    final LoginFragment fragment;

    LoginFragment$1(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Ignored unless the fragment is resumed, so the transaction is never committed while it
        // is paused or detached.
        if (fragment.isResumed()) {
            ForgotPasswordFragment forgotPasswordFragment = ForgotPasswordFragment.newInstance();
            fragment.getFragmentManager().beginTransaction()
                    .addToBackStack((String) null)
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                    .replace(R.id.container, forgotPasswordFragment, ForgotPasswordFragment.fragmentTag)
                    .commit();
        }
    }
}
