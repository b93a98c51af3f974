/*
 * Signs a user in with an email or username and a password, replaces the locally stored imoji data
 * with the account's own, and then finishes the hosting activity with RESULT_OK. The flow is a
 * chain of EventBus events. A validated tap calls ImojiApi.getAuthTokenAsync. Oauth.OnSuccess
 * saves the token and calls ImojiApi.startSession. StartSession.OnSuccess runs
 * handleSessionStarted on a background thread, which wipes and rebuilds the stored data and posts
 * Login.OnProcessingComplete; the main-thread handler for that event ends the activity. The
 * volatile loggingIn flag is shared across threads and saved across recreation, and it blocks a
 * second attempt while one is in flight.
 */
package com.jalvizo.imoji.fragments.welcome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.jalvizo.imoji.AuthActivity;
import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.StartSessionResponse;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.StartSessionResponseHelper;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.CustomTextView;
import com.jalvizo.imoji.widget.NavigateForwardButton;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class LoginFragment extends WelcomeBaseFragment {
    public static final String fragmentTag = LoginFragment.class.getSimpleName();
    static final String logTag = LoginFragment.class.getSimpleName();
    /**
     * Copies of the typed credentials, taken when validation succeeds and then passed to the token
     * request.
     */
    String emailOrUsername, password;
    /**
     * Set true only in LoginOnValidation and cleared by every success or failure handler. It is
     * volatile because onEventAsync clears it on a background thread while the main thread reads
     * it.
     */
    volatile boolean loggingIn;
    private Toolbar toolbar;
    private Validator validator;
    SmoothProgressBar progressBar;
    @Required(order = 1)
    CustomEditText emailOrUsernameField;
    @Required(order = 2)
    CustomEditText passwordField;
    CustomTextView forgotPasswordTv;
    NavigateForwardButton loginButton;
    private static final String USERNAME_OR_EMAIL_BUNDLE_ARG_KEY = "USERNAME_OR_EMAIL_BUNDLE_ARG_KEY";
    private static final String IS_LOGGING_IN_BUNDLE_ARG_KEY = "IS_LOGGING_IN_BUNDLE_ARG_KEY";

    public static LoginFragment newInstance() {
        LoginFragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        loginFragment.setArguments(args);
        return loginFragment;
    }

    /**
     * ForgotPasswordFragment uses this after a successful reset so that the login field starts
     * filled.
     */
    public static LoginFragment newInstanceForUsername(String usernameOrEmail) {
        LoginFragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(USERNAME_OR_EMAIL_BUNDLE_ARG_KEY, usernameOrEmail);
        loginFragment.setArguments(args);
        return loginFragment;
    }
    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the "not measured yet" marker. Resetting it here makes the keyboard listener store
        // its first reading on this screen as is, instead of taking the maximum with an older
        // value.
        SharedPreferenceManager.putInt("KEY_KEYBOARD_HEIGHT", -1);
        validator = new Validator(this);
        validator.setValidationListener(validationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, viewGroup, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }
    @Override
    protected void onFragmentReady() {
        View rootView = getView();
        // The listener fires on every layout pass of this view tree, including the resizes caused
        // when the keyboard opens and closes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);


        Spannable spannable = new SpannableString(getString(R.string.forgot_password));

        // The span runs from 0 to the full length, so the whole label is underlined.
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        forgotPasswordTv.setText(spannable);

        forgotPasswordTv.setOnClickListener(new OpenForgotPasswordOnClick(this));

        // Both factory methods set an arguments bundle, so getArguments is non-null for fragments
        // built through them; only newInstanceForUsername adds the key.
        if (getArguments().containsKey(USERNAME_OR_EMAIL_BUNDLE_ARG_KEY)) {
            emailOrUsernameField.setText(getArguments().getString(USERNAME_OR_EMAIL_BUNDLE_ARG_KEY));
        }

        toolbar = getToolbar();


        ToolbarUtils.clearTags(toolbar);
        ToolbarUtils.setCustomTitle(getActivity(), toolbar, getString(R.string.log_in), Gravity.CENTER);
        ToolbarUtils.setBackNavigation(toolbar);

        // The back arrow cancels the whole login: see CancelLoginOnClick.
        toolbar.setNavigationOnClickListener(new CancelLoginOnClick(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With adjustResize, the window shrinks when the keyboard opens, so the visible frame the
        // layout listener measures changes.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        showKeyboard();

        // After recreation, a login may still be pending. If a sticky StartSessionResponse is
        // waiting, it is processed now and then removed so it is not handled again. Otherwise the
        // progress bar is shown again while the request finishes.
        if (savedInstanceState != null) {
            loggingIn = savedInstanceState.getBoolean(IS_LOGGING_IN_BUNDLE_ARG_KEY);

            if (loggingIn) {
                StartSessionResponse response = EventBus.getDefault().getStickyEvent(StartSessionResponse.class);

                if (response != null) {
                    handleSessionStarted(response);
                    EventBus.getDefault().removeStickyEvent(StartSessionResponse.class);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that onActivityCreated can tell whether a login was under way before
        // recreation.
        outState.putBoolean(IS_LOGGING_IN_BUNDLE_ARG_KEY, loggingIn);
        super.onSaveInstanceState(outState);
    }

    public void onLoginClick() {
        // Ignores taps while a request is in flight, even those the debouncing listener lets
        // through.
        if (loggingIn) {
            Log.d(logTag, "already attempting login");
        } else {
            validator.validate();
        }
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    private Validator.ValidationListener validationListener = new LoginOnValidation(this);

    /**
     * The steps run in this order. The sticky OnSuccess is removed first, so it is not redelivered
     * to a later registration. Next the user is stored and the old Imoji and ImojiGroup rows are
     * deleted in one transaction. Cached images and in-memory groups are cleared before the
     * response's groups are saved, so only the new account's groups remain. Posting the completion
     * event is the last step.
     */
    private void handleSessionStarted(StartSessionResponse response) {
        EventBus.getDefault().removeStickyEvent(Events.StartSession.OnSuccess.class);

        StartSessionResponseHelper.storeUser(response);

        ProcessSafeDbTransaction.executeTransaction(new DeleteImojiDataTransaction(this));

        ImojiImageService.deleteAll();

        // Reset groups
        ImojiGroup.clearGroups();

        StartSessionResponseHelper.saveGroups(response);

        // Post done and return to caller activity
        EventBus.getDefault().post(new Events.Login.OnProcessingComplete());
    }
    public void onEventMainThread(Events.Login.OnProcessingComplete event) {
        // Guarded by isAdded because getActivity is null once the fragment is detached.
        if (isAdded()) {
            // Store anonymous status
            SharedPreferenceManager.putBoolean("IS_ANONYMOUS", false);
            // Unregisters first, so no further events reach this fragment while its activity
            // finishes.
            EventBus.getDefault().unregister(this);
            Intent data = new Intent();
            // The caller receives RESULT_OK together with a restart flag of true.
            data.putExtra("restart", true);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
    /*
     * Called in the background when we successfully start session
     */
    public void onEventAsync(Events.StartSession.OnSuccess event) {
        // The flag is logged as received, then set true on the shared event object.
        Log.d(logTag, "event handled: " + event.succeeded);
        event.succeeded = true;

        // Removing the sticky copy stops it from being replayed to subscribers that register
        // later, such as a recreated fragment.
        EventBus.getDefault().removeStickyEvent(Events.StartSession.OnSuccess.class);

        // Cleared before the data work begins, so a tap made in the meantime is no longer blocked.
        loggingIn = false;

        // This handler runs on EventBus's background thread, so the database deletes and saves
        // stay off the main thread.
        handleSessionStarted(event.response);

        // Progress-bar changes are deferred through handler instead of being made on this
        // background thread.
        handler.post(new HideProgressAfterSessionStart(this));

    }
    /**
     * Clears the flag so the user can try again; a toast appears only when an error object is
     * present.
     */
    public void onEventMainThread(Events.StartSession.OnFailure event) {
        loggingIn = false;

        handler.post(new HideProgressAfterSessionFailure(this));

        if (event.error != null) {
            Log.w(logTag, "network error");
            handler.post(new SessionNetworkErrorToast(this));
        }
    }
    /**
     * Plain onEvent runs on the posting thread, where cancelEventDelivery is allowed. It stops
     * this token event from reaching subscribers that would receive it after this one.
     */
    public void onEvent(Events.Oauth.OnSuccess event) {
        EventBus.getDefault().cancelEventDelivery(event);
        Log.d(logTag, "got proper oauth token");

        AuthActivity.saveAuthToken(event.response);

        // The session outcome returns as StartSession.OnSuccess or StartSession.OnFailure.
        ImojiApi.startSession(true);
    }

    /**
     * A token failure mirrors a session failure: the flag is cleared, the bar is hidden, and an
     * error object produces a toast.
     */
    public void onEventMainThread(final Events.Oauth.OnFailure event) {
        loggingIn = false;

        handler.post(new HideProgressAfterOauthFailure(this));

        if (event.error != null) {
            Log.w(logTag, "network error");
            handler.post(new OauthNetworkErrorToast(this));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getPriority() {
        return 1;
    }

    @Override
    protected boolean isSticky() {
        return true;
    }

    // Used to calc what the height of the keyboard is
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new MeasureKeyboardOnGlobalLayout(this);

    static class OpenForgotPasswordOnClick implements View.OnClickListener {
        final LoginFragment fragment;

        OpenForgotPasswordOnClick(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // A fragment transaction committed after state has been saved throws, so the
            // forgot-password screen opens only while this fragment is resumed.
            if (fragment.isResumed()) {
                ForgotPasswordFragment forgotPasswordFragment = ForgotPasswordFragment.newInstance();
                fragment.getFragmentManager().beginTransaction()
                        .addToBackStack((String) null)
                        .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                        .replace(R.id.container, forgotPasswordFragment, ForgotPasswordFragment.fragmentTag)
                        .commit();
            }
        }
    }

    static class CancelLoginOnClick implements View.OnClickListener {
        final LoginFragment fragment;

        CancelLoginOnClick(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // Cancelling both pops the back stack and finishes the activity with RESULT_CANCELED,
            // so the caller learns that login was abandoned.
            if (fragment.isAdded()) {
                fragment.hideKeyboard();
                fragment.getFragmentManager().popBackStack();
                fragment.getActivity().setResult(Activity.RESULT_CANCELED);
                fragment.getActivity().finish();
            }
        }
    }

    static class MeasureKeyboardOnGlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {
        final LoginFragment fragment;

        MeasureKeyboardOnGlobalLayout(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onGlobalLayout() {
            // getView is null when no view exists; the check skips layout callbacks that arrive
            // then.
            if (fragment.getView() != null) {
                Rect currentFrame = new Rect();

                fragment.getView().getWindowVisibleDisplayFrame(currentFrame);

                final int screenHeight = fragment.getActivity().getWindow().getDecorView().getHeight();

                final int actionBarHeight = Utils.getActionBarSize(fragment.getActivity());

                final int statusHeight = Utils.getStatusBarHeight(fragment.getActivity());

                final int visibleWindowHeight = currentFrame.bottom - currentFrame.top;

                Log.d(LoginFragment.logTag, "screen height: " + screenHeight + " visibleWindow: " + visibleWindowHeight +" abHeight: " + actionBarHeight +
                        " statusHeight: " + statusHeight);

                // The keyboard's height is whatever the visible frame, action bar and status bar
                // do not fill. For example, 1920 - (1000 + 168 + 72) = 680. With the keyboard
                // closed and a visible frame of 1848, the result is 1920 - 2088 = -168.
                final int keyboardHeight = screenHeight - (visibleWindowHeight + actionBarHeight + statusHeight);

                final int currentCachedKeyboardHeight = SharedPreferenceManager.getInt("KEY_KEYBOARD_HEIGHT", -1);

                final int newKeyboardHeight;

                // Once a value is cached, the larger reading is kept. A cached 680 therefore
                // survives a later -168 reading taken with the keyboard closed. With the -1
                // marker, the first reading is stored even if it is negative.
                if (currentCachedKeyboardHeight != -1) {
                    newKeyboardHeight = Math.max(currentCachedKeyboardHeight, keyboardHeight);
                } else {
                    newKeyboardHeight = keyboardHeight;
                }

                Log.d(LoginFragment.logTag, "keyboard height: " + newKeyboardHeight);

                SharedPreferenceManager.putInt("KEY_KEYBOARD_HEIGHT", newKeyboardHeight);
            }
        }
    }

    static class LoginOnValidation implements Validator.ValidationListener {
        final LoginFragment fragment;

        LoginOnValidation(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onValidationSucceeded() {
            // The keyboard is hidden even when a login is already running.
            fragment.hideKeyboard();

            // Checks the flag again at this point, because validation can be reached from more
            // than one tap.
            if (!fragment.loggingIn) {
                fragment.loggingIn = true;
                fragment.progressBar.setVisibility(View.VISIBLE);
                // Credentials are copied into fields before the async token request starts; its
                // result arrives as Oauth.OnSuccess or Oauth.OnFailure.
                fragment.emailOrUsername = fragment.emailOrUsernameField.getText().toString();
                fragment.password =  fragment.passwordField.getText().toString();
                ImojiApi.getAuthTokenAsync(fragment.emailOrUsername, fragment.password, null);
            }
        }

        @Override
        public void onValidationFailed(View view, Rule<?> rule) {
            // Unlike the reset screen, a failed check here is shown to the user as a short toast.
            Toast.makeText(fragment.getActivity(), "validation failed", Toast.LENGTH_SHORT).show();
        }
    }

    static class DeleteImojiDataTransaction extends ProcessSafeDbTransaction {
        final LoginFragment fragment;

        DeleteImojiDataTransaction(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Both deletes share one transaction: endTransaction commits only if
            // setTransactionSuccessful was reached, and otherwise rolls both back. Clearing
            // ActiveAndroid's cache afterwards drops cached model objects for the deleted rows.
            ActiveAndroid.beginTransaction();
            try {
                new Delete().from(Imoji.class).execute();
                new Delete().from(ImojiGroup.class).execute();
                ActiveAndroid.setTransactionSuccessful();
            }
            finally {
                ActiveAndroid.endTransaction();
                ActiveAndroid.clearCache();
            }
        }
    }

    static class HideProgressAfterSessionStart implements Runnable {
        final LoginFragment fragment;

        HideProgressAfterSessionStart(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // These runnables run later, so each one checks isAdded before touching progressBar,
            // which is null after onDestroyView.
            if (fragment.isAdded()) {
                fragment.progressBar.progressiveStop();
                fragment.progressBar.setVisibility(View.GONE);
            }
        }
    }

    static class HideProgressAfterSessionFailure implements Runnable {
        final LoginFragment fragment;

        HideProgressAfterSessionFailure(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (fragment.isAdded()) {
                fragment.progressBar.progressiveStop();
                fragment.progressBar.setVisibility(View.GONE);
            }
        }
    }

    static class SessionNetworkErrorToast implements Runnable {
        final LoginFragment fragment;

        SessionNetworkErrorToast(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // getActivity is null once the fragment is detached, so the toast is skipped then.
            if (fragment.getActivity() == null) {
                return;
            }
            Toast.makeText(fragment.getActivity(), "Network Error", Toast.LENGTH_LONG).show();
        }
    }

    static class HideProgressAfterOauthFailure implements Runnable {
        final LoginFragment fragment;

        HideProgressAfterOauthFailure(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (fragment.isAdded()) {
                fragment.progressBar.progressiveStop();
                fragment.progressBar.setVisibility(View.GONE);
            }
        }
    }

    static class OauthNetworkErrorToast implements Runnable {
        final LoginFragment fragment;

        OauthNetworkErrorToast(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (fragment.getActivity() == null) {
                return;
            }
            Toast.makeText(fragment.getActivity(), "Network Error", Toast.LENGTH_LONG).show();
        }
    }
}
