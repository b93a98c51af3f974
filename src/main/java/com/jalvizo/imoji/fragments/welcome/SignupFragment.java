package com.jalvizo.imoji.fragments.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.SignupResponse;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.NavigateForwardButton;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import retrofit.RetrofitError;

/**
 * E-mail sign-up screen: creates an account for an e-mail and a password, then asks for a token
 * for it. AuthActivity takes the token from there (session, local data, then the username form).
 */
public class SignupFragment extends WelcomeBaseFragment {
    public static final String TAG = SignupFragment.class.getSimpleName();
    static final String logTag = SignupFragment.class.getSimpleName();
    /**
     * Kept across recreation, so a sign-up answer that arrives meanwhile is still picked up.
     */
    private static final String IS_SIGNING_UP_BUNDLE_ARG_KEY = "IS_SIGNING_UP_BUNDLE_ARG_KEY";

    boolean signingUp;
    private Toolbar toolbar;
    private Validator validator;
    SmoothProgressBar progressBar;
    @Required(order = 1)
    @Email(order = 2)
    CustomEditText emailField;
    @Required(order = 3)
    @TextRule(order = 4, minLength = 6)
    CustomEditText passwordField;
    NavigateForwardButton continueButton;

    public static SignupFragment newInstance() {
        SignupFragment signupFragment = new SignupFragment();
        signupFragment.setArguments(new Bundle());
        return signupFragment;
    }

    public SignupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validator = new Validator(this);
        validator.setValidationListener(validationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signup, viewGroup, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    protected void setupViews() {
        toolbar = getToolbar();

        ToolbarUtils.clearTags(toolbar);
        ToolbarUtils.setCustomTitle(getActivity(), toolbar, getString(R.string.sign_up), Gravity.CENTER);
        ToolbarUtils.setBackNavigation(toolbar);

        // Back leaves the whole sign-up, so the caller gets RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    prepareForNavigation();
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showKeyboard();

        if (savedInstanceState != null) {
            signingUp = savedInstanceState.getBoolean(IS_SIGNING_UP_BUNDLE_ARG_KEY);

            if (signingUp) {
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
        outState.putBoolean(IS_SIGNING_UP_BUNDLE_ARG_KEY, signingUp);
        super.onSaveInstanceState(outState);
    }

    // Bound to the continue button by the view injector
    public void onContinueClick() {
        if (signingUp) {
            Log.d(logTag, "already signing up");
        } else {
            validator.validate();
        }
    }

    private Validator.ValidationListener validationListener = new Validator.ValidationListener() {
        @Override
        public void onValidationSucceeded() {
            hideKeyboard();

            if (!signingUp) {
                signingUp = true;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.progressiveStart();
                // The answer arrives as a SignupResponse, or a RetrofitError when the request fails.
                ImojiApi.signup(emailField.getText().toString(), passwordField.getText().toString(), null);
            }
        }

        @Override
        public void onValidationFailed(View view, Rule<?> rule) {
            if (view instanceof CustomEditText) {
                ((CustomEditText) view).setError(rule.getFailureMessage());
                view.requestFocus();
            }
        }
    };

    final void stopProgress() {
        signingUp = false;
        if (isAdded()) {
            progressBar.progressiveStop();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The account exists once the server says SUCCESS; the same e-mail and password then get the
     * token. The token's success event is AuthActivity's, its failure is handled below.
     */
    public void onEventMainThread(SignupResponse response) {
        EventBus.getDefault().removeStickyEvent(SignupResponse.class);
        if (!signingUp || !isAdded()) {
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
        if (signingUp) {
            stopProgress();
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_LONG).show();
        }
    }

    public void onEventMainThread(Events.Oauth.OnFailure event) {
        if (signingUp) {
            stopProgress();
            Toast.makeText(getActivity(), event.error != null ? "Network Error" : "There was a problem logging in to the new account.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
