package com.jalvizo.imoji.fragments.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.NavigateForwardButton;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * A step of the sign-up (e-mail and password, then the username): a form whose continue button,
 * once the subclass's annotated fields pass validation, sends one request and shows progress until
 * the answer comes. A field that fails shows the rule's message. Back leaves the whole sign-up,
 * so the caller gets RESULT_CANCELED.
 */
public abstract class SignupStepFragment extends WelcomeBaseFragment {

    /** True while the request is in flight; another tap on continue sends nothing. */
    boolean sending;
    private Validator validator;
    SmoothProgressBar progressBar;
    NavigateForwardButton continueButton;

    /** The form's layout; it holds pb_loading and bt_continue. */
    protected abstract int getLayoutId();

    /** The toolbar title's string resource. */
    protected abstract int getTitleId();

    /** Sends the form's request; the answer arrives on the bus. */
    protected abstract void send();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validator = new Validator(this);
        validator.setValidationListener(validationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), viewGroup, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    protected void setupViews() {
        Toolbar toolbar = getToolbar();

        ToolbarUtils.clearTags(toolbar);
        ToolbarUtils.setCustomTitle(getActivity(), toolbar, getString(getTitleId()), Gravity.CENTER);
        ToolbarUtils.setBackNavigation(toolbar);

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
        if (sending) {
            Log.d(getLogTag(), "already waiting for an answer");
        } else {
            validator.validate();
        }
    }

    private Validator.ValidationListener validationListener = new Validator.ValidationListener() {
        @Override
        public void onValidationSucceeded() {
            hideKeyboard();

            if (!sending) {
                sending = true;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.progressiveStart();
                send();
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
        sending = false;
        if (isAdded()) {
            progressBar.progressiveStop();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
