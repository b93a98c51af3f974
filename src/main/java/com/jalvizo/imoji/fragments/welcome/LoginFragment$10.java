package com.jalvizo.imoji.fragments.welcome;

import android.widget.Toast;

/**
 * Shown after an OAuth failure that carried a non-null error.
 */
class LoginFragment$10 implements Runnable {
    final LoginFragment fragment;

    LoginFragment$10(LoginFragment fragment) {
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
