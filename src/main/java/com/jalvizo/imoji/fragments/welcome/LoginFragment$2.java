package com.jalvizo.imoji.fragments.welcome;

import android.app.Activity;
import android.view.View;

class LoginFragment$2 implements View.OnClickListener {
    final LoginFragment fragment;

    LoginFragment$2(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Pops the back stack, then finishes the activity, so the caller receives RESULT_CANCELED.
        if (fragment.isAdded()) {
            fragment.hideKeyboard();
            fragment.getFragmentManager().popBackStack();
            fragment.getActivity().setResult(Activity.RESULT_CANCELED);
            fragment.getActivity().finish();
        }
    }
}
