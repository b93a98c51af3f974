package com.jalvizo.imoji.fragments.welcome;

import android.view.View;
import android.widget.Toast;

import com.jalvizo.imoji.networking.ImojiApi;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;

/**
 * Runs once both required fields are non-empty.
 */
class LoginFragment$4 implements Validator.ValidationListener {
    final LoginFragment fragment;

    LoginFragment$4(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValidationSucceeded() {
        // The keyboard is hidden even if a login is already pending.
        fragment.hideKeyboard();

        // loggingIn is checked again here because validation runs after the click-time check.
        if (!fragment.loggingIn) {
            fragment.loggingIn = true;
            fragment.progressBar.setVisibility(View.VISIBLE);
            fragment.emailOrUsername = fragment.emailOrUsernameField.getText().toString();
            fragment.password =  fragment.passwordField.getText().toString();
            // The result arrives as an Oauth success or failure event.
            ImojiApi.getAuthTokenAsync(fragment.emailOrUsername, fragment.password, null);
        }
    }

    @Override
    public void onValidationFailed(View view, Rule<?> rule) {
        Toast.makeText(fragment.getActivity(), "validation failed", Toast.LENGTH_SHORT).show();
    }
}
