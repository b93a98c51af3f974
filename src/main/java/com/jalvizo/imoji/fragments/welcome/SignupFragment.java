package com.jalvizo.imoji.fragments.welcome;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.SignupResponse;
import com.jalvizo.imoji.widget.CustomEditText;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

/**
 * E-mail sign-up screen: creates an account for an e-mail and a password, then asks for a token
 * for it. AuthActivity takes the token from there (session, local data, then the username form).
 */
public class SignupFragment extends SignupStepFragment {
    public static final String TAG = SignupFragment.class.getSimpleName();
    static final String logTag = SignupFragment.class.getSimpleName();
    /**
     * Kept across recreation, so a sign-up answer that arrives meanwhile is still picked up.
     */
    private static final String IS_SIGNING_UP_BUNDLE_ARG_KEY = "IS_SIGNING_UP_BUNDLE_ARG_KEY";

    @Required(order = 1)
    @Email(order = 2)
    CustomEditText emailField;
    @Required(order = 3)
    @TextRule(order = 4, minLength = 6)
    CustomEditText passwordField;

    public static SignupFragment newInstance() {
        SignupFragment signupFragment = new SignupFragment();
        signupFragment.setArguments(new Bundle());
        return signupFragment;
    }

    public SignupFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_signup;
    }

    @Override
    protected int getTitleId() {
        return R.string.sign_up;
    }

    /** The answer arrives as a SignupResponse, or a RetrofitError when the request fails. */
    @Override
    protected void send() {
        ImojiApi.signup(emailField.getText().toString(), passwordField.getText().toString(), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            sending = savedInstanceState.getBoolean(IS_SIGNING_UP_BUNDLE_ARG_KEY);

            if (sending) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.progressiveStart();

                SignupResponse response = EventBus.getDefault().getStickyEvent(SignupResponse.class);
                if (response != null) {
                    onEventMainThread(response);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_SIGNING_UP_BUNDLE_ARG_KEY, sending);
        super.onSaveInstanceState(outState);
    }

    /**
     * The account exists once the server says SUCCESS; the same e-mail and password then get the
     * token. The token's success event is AuthActivity's, its failure is handled below.
     */
    public void onEventMainThread(SignupResponse response) {
        EventBus.getDefault().removeStickyEvent(SignupResponse.class);
        if (!sending || !isAdded()) {
            return;
        }

        if (response.isSuccess()) {
            Log.d(logTag, "signed up, requesting a token");
            ImojiApi.getAuthTokenAsync(emailField.getText().toString(), passwordField.getText().toString(), null);
        } else {
            stopProgress();
            if ("USER_EXISTS".equals(response.status)) {
                Toast.makeText(getActivity(), getString(R.string.email_already_used), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "There was a problem signing up. Please check the e-mail and try again.", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onEventMainThread(RetrofitError error) {
        if (sending) {
            stopProgress();
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_LONG).show();
        }
    }

    /** The account has its token: AuthActivity goes on from here, so this form's progress stops. */
    public void onEventMainThread(Events.Oauth.OnSuccess event) {
        if (sending) {
            stopProgress();
        }
    }

    public void onEventMainThread(Events.Oauth.OnFailure event) {
        if (sending) {
            stopProgress();
            Toast.makeText(getActivity(), event.error != null ? "Network Error" : "There was a problem logging in to the new account.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }
}
