package com.jalvizo.imoji.fragments.welcome;

import android.view.View;

class LoginFragment$9 implements Runnable {
    final LoginFragment fragment;

    LoginFragment$9(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Hides the progress bar after an OAuth failure, and does nothing once the fragment has
        // detached.
        if (fragment.isAdded()) {
            fragment.progressBar.progressiveStop();
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
