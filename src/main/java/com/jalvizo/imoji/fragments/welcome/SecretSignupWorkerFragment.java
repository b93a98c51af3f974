package com.jalvizo.imoji.fragments.welcome;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.jalvizo.imoji.AuthActivity;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.AnonymousSignupResponse;
import com.jalvizo.imoji.networking.response.GetAuthTokenResponse;
import com.jalvizo.imoji.util.SharedPreferenceManager;

/**
 * Headless worker of the anonymous sign-up. It gets an API token (client credentials grant), signs
 * an anonymous user up with it and stores the token as the user's own, then tells its activity
 * through GrantStatus. It keeps itself across configuration changes, so a rotation neither starts a
 * second sign-up nor loses the outcome: a result that arrives while no activity is attached is
 * handed over once one is.
 */
public class SecretSignupWorkerFragment extends Fragment {
    public static final String TAG = SecretSignupWorkerFragment.class.getSimpleName();

    /** The error reported when the server could not be reached. */
    static final String NETWORK_ERROR = "NETWORK_ERROR";

    /**
     * Told how the anonymous sign-up went, on the main thread.
     */
    public interface GrantStatus {
        void onSignupSuccess();

        /**
         * @param error "NETWORK_ERROR" when the server could not be reached, else the status the
         *              server answered with.
         */
        void onSignupError(String error);
    }

    private GrantStatus grantStatus;
    private boolean finished;
    private String error;

    public static SecretSignupWorkerFragment newInstance() {
        SecretSignupWorkerFragment fragment = new SecretSignupWorkerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public SecretSignupWorkerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        grantStatus = (GrantStatus) activity;
        deliverResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        new SignupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        grantStatus = null;
    }

    final void onSignupFinished(String signupError) {
        finished = true;
        error = signupError;
        deliverResult();
    }

    /**
     * Hands a finished sign-up to the attached activity, once.
     */
    private void deliverResult() {
        if (!finished || grantStatus == null) {
            return;
        }
        finished = false;
        if (error == null) {
            grantStatus.onSignupSuccess();
        } else {
            grantStatus.onSignupError(error);
        }
    }

    /**
     * Runs the two blocking calls off the main thread; its result is the error, null on success.
     */
    private class SignupTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // A device that was granted before (a relaunch without a username) keeps its
            // anonymous user; only the session is left to start.
            if (SharedPreferenceManager.getString("a", null) != null) {
                return null;
            }

            GetAuthTokenResponse token = ImojiApi.getApiAuthToken();
            if (token == null) {
                return NETWORK_ERROR;
            }
            if (!token.isSuccess()) {
                return token.status;
            }

            AnonymousSignupResponse signup = ImojiApi.signupAnonymously(token.access_token);
            if (signup == null) {
                return NETWORK_ERROR;
            }
            if (!signup.isSuccess()) {
                return signup.status;
            }

            // The token now belongs to the new anonymous user.
            AuthActivity.saveAuthToken(token);
            SharedPreferenceManager.putBoolean("IS_ANONYMOUS", true);
            Log.d(TAG, "anonymous user signed up");
            return null;
        }

        @Override
        protected void onPostExecute(String signupError) {
            onSignupFinished(signupError);
        }
    }
}
