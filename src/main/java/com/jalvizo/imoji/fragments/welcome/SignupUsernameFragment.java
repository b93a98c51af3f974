/*
 * Collects a username, sends it with ImojiApi.signupUsername and reacts to the two bus events its
 * answer arrives as. The trimmed text is kept in username between send and the success event,
 * which writes it into the stored user and clears the IS_ANONYMOUS flag. Both handlers stop the
 * progress first, and both do nothing once the fragment is detached.
 */
package com.jalvizo.imoji.fragments.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.mobsandgeeks.saripaar.annotation.Required;

/**
 * Last step of a sign-up: the new account picks its username. Once the server takes it, the
 * stored user gets it too and the activity finishes with RESULT_OK and "restart" set to true.
 */
public class SignupUsernameFragment extends SignupStepFragment {
    public static final String TAG = SignupUsernameFragment.class.getSimpleName();
    static final String logTag = SignupUsernameFragment.class.getSimpleName();

    /**
     * Set by send and read by the success handler, so the saved name is the one that was sent, not
     * whatever the field holds when the answer arrives.
     */
    String username;
    @Required(order = 1)
    CustomEditText usernameField;

    public static SignupUsernameFragment newInstance() {
        SignupUsernameFragment fragment = new SignupUsernameFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public SignupUsernameFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_signup_username;
    }

    @Override
    protected int getTitleId() {
        return R.string.choose_username;
    }

    /** The answer arrives as a SignupUsername success or failure event. */
    @Override
    protected void send() {
        // Trimmed, so " new_user " goes to the server, and later to the stored user, as
        // "new_user".
        username = usernameField.getText().toString().trim();
        ImojiApi.signupUsername(username, null);
    }

    public void onEventMainThread(Events.SignupUsername.OnSuccess event) {
        // The answer may come after the fragment has left its activity, and the code below needs
        // getActivity.
        if (!isAdded()) {
            return;
        }
        stopProgress();

        User user = Utils.getCurrentUser();
        // Without a stored user the server's change still stands; only the local copy is skipped.
        if (user != null) {
            user.username = username;
            user.save();
        }
        // The account is no longer the anonymous one that SecretSignupWorkerFragment marked with
        // this flag.
        SharedPreferenceManager.putBoolean("IS_ANONYMOUS", false);

        Intent data = new Intent();
        data.putExtra("restart", true);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    public void onEventMainThread(Events.SignupUsername.OnFailure event) {
        if (!isAdded()) {
            return;
        }
        stopProgress();

        // A non-null error means the request itself failed; otherwise the server's status picks
        // the message, with USER_EXISTS mapped to the taken-name text.
        if (event.error != null) {
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_LONG).show();
        } else if (event.response != null && "USER_EXISTS".equals(event.response.status)) {
            Toast.makeText(getActivity(), getString(R.string.username_taken), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "There was a problem saving your username. Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }
}
