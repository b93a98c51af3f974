/*
 * Trades a user id for an auth token, then opens the main screen. onCreate takes the id from the
 * launching intent or, after recreation, from the saved state, and sends the request. The token
 * comes back as an Oauth success or failure event on the event bus, which this activity joins in
 * onCreate and leaves in onDestroy. Success saves the token and replaces this screen with
 * MainActivity; failure shows a dialog whose Retry button sends the request again for the same
 * user id.
 */
package com.jalvizo.imoji;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.util.SecureUtils;
import com.jalvizo.imoji.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class OauthIntermediaryActivity extends BaseActivity {

    String userId;
    private static final String logTag = OauthIntermediaryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_oauth_intermediary);

        // A fresh start reads the id from the intent, and a recreated activity reads the copy
        // written by onSaveInstanceState under the same key; the request is sent again in both
        // cases.
        if(savedInstanceState == null) {
            userId = getIntent().getStringExtra("USER_ID_BUNDLE_ARG_KEY");
        } else {
            userId = savedInstanceState.getString("USER_ID_BUNDLE_ARG_KEY");
        }
        startOauthFlow(userId);

    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("USER_ID_BUNDLE_ARG_KEY", userId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds the credential from the user id: the id is wrapped on both sides with
     * Utils.joinParts(), hashed with SecureUtils.md5, and sent as the id, an underscore and that
     * hash. The call only starts the request.
     */
    private void startOauthFlow(String userId){
        String userIdHash = Utils.joinParts() + userId + Utils.joinParts();
        String md5UserId = SecureUtils.md5(userIdHash);
        String superSecret = userId + "_" + new String(md5UserId);
        ImojiApi.getAuthTokenAsync("CLIENT_ID_PLACEHOLDER", superSecret, null);
    }

    public void onEventMainThread(Events.Oauth.OnSuccess event) {
        AuthActivity.saveAuthToken(event.response);
        goToMainActivity();
    }

    public void onEventMainThread(Events.Oauth.OnFailure event){
        String errorMessage;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startOauthFlow(userId);
                        dialog.dismiss();
                    }
                });

        Map<String, String> params = new HashMap<String, String>();

        // A non-null error is shown as a lost connection. A null error is treated as a server
        // rejection, which also offers a Contact support button.
        if(event.error != null) {
            Log.w(logTag, "intermediary oauth failure: " + event.error.getMessage());
            params.put("error", event.error.getMessage());
            FlurryAgent.logEvent("intermediary oauth failure: " + event.error.getMessage(), params);
            errorMessage = getString(R.string.disconnected_internet_message);
        } else {

            params.put("error", "server");
            FlurryAgent.logEvent("intermediary oauth failure: server", params);
            errorMessage = getString(R.string.validation_error);

            builder.setNegativeButton(R.string.contact_support, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ProfileUtils.emailSupport(OauthIntermediaryActivity.this);
                    dialog.dismiss();
                }
            });
        }
        // Not cancelable, so the dialog closes only through its buttons.
        AlertDialog aDialog = builder.setMessage(errorMessage)
                .setCancelable(false)
                .create();

        // The window exists once create() returns, so its layout is changed here, before show().
        WindowManager.LayoutParams layoutParams = aDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        aDialog.getWindow().setAttributes(layoutParams);

        aDialog.show();

        Log.w(logTag, "failed to get oauth token");
    }

    private void goToMainActivity() {
        Intent intent = new Intent(OauthIntermediaryActivity.this, MainActivity.class);
        startActivity(intent);
        Log.d(logTag, "authed");
        // Finishing removes this screen, so Back from MainActivity does not return to it.
        OauthIntermediaryActivity.this.finish();
    }
}
