package com.jalvizo.imoji.fragments.welcome;

import android.app.Activity;
import android.content.Intent;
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
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.NavigateForwardButton;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Last step of a sign-up: the new account picks its username. Once the server takes it, the
 * stored user gets it too and the activity finishes with RESULT_OK and "restart" set to true.
 */
public class SignupUsernameFragment extends WelcomeBaseFragment {
    public static final String TAG = SignupUsernameFragment.class.getSimpleName();
    static final String logTag = SignupUsernameFragment.class.getSimpleName();

    boolean submitting;
    String username;
    private Toolbar toolbar;
    private Validator validator;
    SmoothProgressBar progressBar;
    @Required(order = 1)
    CustomEditText usernameField;
    NavigateForwardButton continueButton;

    public static SignupUsernameFragment newInstance() {
        SignupUsernameFragment fragment = new SignupUsernameFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public SignupUsernameFragment() {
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
        View rootView = inflater.inflate(R.layout.fragment_signup_username, viewGroup, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    protected void setupViews() {
        toolbar = getToolbar();

        ToolbarUtils.clearTags(toolbar);
        ToolbarUtils.setCustomTitle(getActivity(), toolbar, getString(R.string.choose_username), Gravity.CENTER);
        ToolbarUtils.setBackNavigation(toolbar);

        // Leaving here leaves the sign-up; the caller gets RESULT_CANCELED.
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
    }

    // Bound to the continue button by the view injector
    public void onContinueClick() {
        if (submitting) {
            Log.d(logTag, "already submitting a username");
        } else {
            validator.validate();
        }
    }

    private Validator.ValidationListener validationListener = new Validator.ValidationListener() {
        @Override
        public void onValidationSucceeded() {
            hideKeyboard();

            if (!submitting) {
                submitting = true;
                username = usernameField.getText().toString().trim();
                progressBar.setVisibility(View.VISIBLE);
                progressBar.progressiveStart();
                // The answer arrives as a SignupUsername success or failure event.
                ImojiApi.signupUsername(username, null);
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
        submitting = false;
        if (isAdded()) {
            progressBar.progressiveStop();
            progressBar.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(Events.SignupUsername.OnSuccess event) {
        if (!isAdded()) {
            return;
        }
        stopProgress();

        User user = Utils.getCurrentUser();
        if (user != null) {
            user.username = username;
            user.save();
        }
        SharedPreferenceManager.putBoolean2("IS_ANONYMOUS", false);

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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
