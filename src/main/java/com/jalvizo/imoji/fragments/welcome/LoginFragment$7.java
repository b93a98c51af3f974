package com.jalvizo.imoji.fragments.welcome;

import android.view.View;

class LoginFragment$7 implements Runnable {
    final LoginFragment fragment;

    LoginFragment$7(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Hides the progress bar after a session failure, but only while the fragment is attached.
        if (fragment.isAdded()) {
            fragment.progressBar.progressiveStop();
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
