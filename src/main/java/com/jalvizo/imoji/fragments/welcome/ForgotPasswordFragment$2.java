package com.jalvizo.imoji.fragments.welcome;

import android.view.View;

import com.activeandroid.util.Log;
import com.jalvizo.imoji.networking.ImojiApi;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;

/**
 * Runs only after the required email-or-username field is non-empty.
 */
class ForgotPasswordFragment$2 implements Validator.ValidationListener {
    final ForgotPasswordFragment fragment;

    ForgotPasswordFragment$2(ForgotPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValidationSucceeded() {
        // 0 is View.VISIBLE.
        fragment.progressBar.setVisibility(0);
        fragment.progressBar.progressiveStart();
        // The outcome arrives later as a success or failed event, handled on the main thread.
        ImojiApi.resetPassword(fragment.emailOrUsernameField.getText().toString());
    }

    @Override
    public void onValidationFailed(View view, Rule<?> rule) {
        // Only logged. Nothing is shown to the user.
        Log.w(ForgotPasswordFragment.logTag, "validation failed");
    }
}
