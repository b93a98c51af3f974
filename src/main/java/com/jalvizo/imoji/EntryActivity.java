/*
 * Routes each launch to exactly one next screen based on the stored access token and the current
 * user: the OAuth intermediary, the main screen, or the secret auth screen. It then finishes at
 * once, so it does not remain on the back stack.
 */
package com.jalvizo.imoji;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;

public class EntryActivity extends BaseActivity {

    private static final String TAG = EntryActivity.class.getSimpleName();
    private boolean authed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String accessToken = SharedPreferenceManager.getString("a", null);
        User user = Utils.getCurrentUser();
        // A user with an id and a session but no stored access token is sent to
        // OauthIntermediaryActivity, with the user id passed along to obtain the token.
        if (accessToken == null && user != null && user.userId != null && user.sessionId != null) {
            Intent intent = new Intent();
            intent.putExtra("USER_ID_BUNDLE_ARG_KEY", user.userId);
            intent.setClass(this, OauthIntermediaryActivity.class);
            startActivity(intent);
        } else if (accessToken != null && (user != null && user.username != null)){ //authed
            startActivity(new Intent(this, MainActivity.class));
            authed = true;
            Log.d(TAG, "authed");
        } else { //sign up or sign in
            // Passes on whether this launch came from a log-out, defaulting to false.
            Intent intent = new Intent(this, SecretAuthActivity.class);
            intent.putExtra("FROM_LOG_OUT_BUNDLE_ARG_KEY", getIntent().getBooleanExtra("FROM_LOG_OUT_BUNDLE_ARG_KEY", false));
            startActivity(intent);
            authed = false;
            Log.d(TAG, "requires auth");
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
}
