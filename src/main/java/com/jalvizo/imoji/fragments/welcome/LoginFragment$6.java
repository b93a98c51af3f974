package com.jalvizo.imoji.fragments.welcome;

import android.view.View;

class LoginFragment$6 implements Runnable {
    final LoginFragment fragment;

    LoginFragment$6(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Posted from the background success handler. The view may be gone by then, so isAdded is
        // checked first.
        if (fragment.isAdded()) {
            fragment.progressBar.progressiveStop();
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
