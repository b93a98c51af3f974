package com.jalvizo.imoji.fragments.welcome;

import android.widget.Toast;

/**
 * Toast shown after a session-start failure that carried a non-null error.
 */
class LoginFragment$8 implements Runnable {
    final LoginFragment fragment;

    LoginFragment$8(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        Toast.makeText(fragment.getActivity(), "Network Error", Toast.LENGTH_LONG).show();
    }
}
