/*
 * Asks the server to reset the password for a typed email or username, then moves to the login
 * screen with that value filled in. A continue tap runs the Saripaar validator over the single
 * @Required field. On success, ResetPasswordOnValidation starts the progress animation and calls
 * ImojiApi.resetPassword. The reply comes back as ResetPassword events handled on the main thread.
 * A matched account opens LoginFragment, while no match or a failed request only stops the
 * animation and shows a toast.
 */
package com.jalvizo.imoji.fragments.welcome;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.activeandroid.util.Log;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.NavigateForwardButton;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class ForgotPasswordFragment extends WelcomeBaseFragment {
    public static final String fragmentTag = ForgotPasswordFragment.class.getSimpleName();
    static final String logTag = ForgotPasswordFragment.class.getSimpleName();
    private Toolbar toolbar;
    /**
     * As the only annotated field, an empty entry sends the validator to onValidationFailed
     * instead of the API call.
     */
    @Required(order = 1)
    CustomEditText emailOrUsernameField;
    NavigateForwardButton continueButton;
    SmoothProgressBar progressBar;
    private Validator validator;
    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();

        Bundle args = new Bundle();

        forgotPasswordFragment.setArguments(args);

        return forgotPasswordFragment;
    }
    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The validator is built before any views exist; it reads the annotated field only when
        // validate() runs, which is after ButterKnife has bound it.
        validator = new Validator(this);
        validator.setValidationListener(validationListener);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View rootView = layoutInflater.inflate(R.layout.fragment_forgot_password, viewGroup, false);
        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        toolbar = getToolbar();


        ToolbarUtils.clearTags(toolbar);
        ToolbarUtils.setCustomTitle(getActivity(), toolbar, getString(R.string.reset_password), Gravity.CENTER);
        ToolbarUtils.setBackNavigation(toolbar);

        // Replaces the toolbar's navigation action so the back arrow pops this screen off the back
        // stack.
        toolbar.setNavigationOnClickListener(new PopBackStackOnClick(this));
    }
    /**
     * Field initializers run during construction, so this listener already exists when onCreate
     * hands it to the validator.
     */
    private Validator.ValidationListener validationListener = new ResetPasswordOnValidation(this);

    public void onEventMainThread(Events.ResetPassword.OnResetPasswordSuccess event) {
        Log.d(logTag, "password reset");
        // The reply can arrive after the fragment has left its activity; the isAdded check keeps
        // the handler away from the activity, the fragment manager and views that may already be
        // released.
        if (isAdded()) {
            progressBar.progressiveStop();
            // A request can complete and still report isSuccess false, which is treated as no
            // matching account; only a true result moves on to login.
            if (event.response.isSuccess()) {

                // The field is read when the reply arrives, so text edited while waiting is what
                // the login screen receives.
                LoginFragment loginFragment = LoginFragment.newInstanceForUsername(emailOrUsernameField.getText().toString());
                // Added to the back stack, so pressing back on the login screen returns here.
                getFragmentManager().beginTransaction()
                        .addToBackStack((String) null)
                        .replace(R.id.container, loginFragment, LoginFragment.fragmentTag)
                        .commit();
            } else if (!event.response.isSuccess()) {
                Toast.makeText(getActivity(), getString(R.string.nobody_with_that_email_or_username), Toast.LENGTH_LONG).show();
            }
        }
    }
    public void onEventMainThread(Events.ResetPassword.OnResetPasswordFailed event) {
        if (isAdded()) {
            progressBar.progressiveStop();
            // A non-null error is reported as a connection problem. A null error means the request
            // failed without one, so the message points at the entered name instead.
            if (event.error != null) {
                Toast.makeText(getActivity(), "There was a network problem. You may be disconnected from the internet.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "There was a problem resetting your password. Make sure that the username or email is correct.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }
    /**
     * Only starts validation; the request itself is sent from
     * ResetPasswordOnValidation.onValidationSucceeded.
     */
    public void onContinueClick() {
        validator.validate();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views so the fragment keeps no references to a destroyed view hierarchy.
        ButterKnife.reset(this);
    }

    static class PopBackStackOnClick implements View.OnClickListener {
        final ForgotPasswordFragment fragment;

        PopBackStackOnClick(ForgotPasswordFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // getFragmentManager returns null once the fragment is detached, so the pop happens
            // only while it is still added.
            if (fragment.isAdded()) {
                fragment.hideKeyboard();
                fragment.getFragmentManager().popBackStack();
            }
        }
    }

    static class ResetPasswordOnValidation implements Validator.ValidationListener {
        final ForgotPasswordFragment fragment;

        ResetPasswordOnValidation(ForgotPasswordFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onValidationSucceeded() {
            // The bar is made visible before starting, because progressiveStart alone does not
            // show a hidden view.
            fragment.progressBar.setVisibility(View.VISIBLE);
            fragment.progressBar.progressiveStart();
            // The outcome reaches the fragment only through OnResetPasswordSuccess or
            // OnResetPasswordFailed.
            ImojiApi.resetPassword(fragment.emailOrUsernameField.getText().toString());
        }

        @Override
        public void onValidationFailed(View view, Rule<?> rule) {
            // A failed check is only logged; the user sees no message.
            Log.w(ForgotPasswordFragment.logTag, "validation failed");
        }
    }
}
