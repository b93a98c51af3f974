package com.jalvizo.imoji.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.GetAuthTokenResponse;
import com.jalvizo.imoji.receivers.OauthRefresherReceiver;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;

/**
 * Refreshes the OAuth tokens using the stored refresh token "r", then stores access token "a",
 * refresh token "r" and expiry "e" in epoch milliseconds.
 */
public class OauthRefresherService extends IntentService {
    private static final String LOG_TAG = OauthRefresherService.class.getSimpleName();

    public OauthRefresherService() {
        super(OauthRefresherService.class.getSimpleName());


    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no stored refresh token, no request is made; the wakeful intent is
        // only completed.
        final String refreshToken = SharedPreferenceManager.getString("r", null);
        if (refreshToken != null) {
            GetAuthTokenResponse response = null;
            int failCount = 0;
            // Up to three attempts, with a 5 s pause after each attempt that does not succeed. A
            // successful response returns immediately.
            do {
                response = ImojiApi.refreshAuthToken(refreshToken);
                if (response != null && response.isSuccess()) {
                    Log.d(LOG_TAG, "refreshed token");
                    // Converts seconds to ms in long arithmetic. For example, expires_in 3600
                    // gives now + 3,600,000.
                    final long expiresAt = System.currentTimeMillis() + (response.expires_in * 1000L);

                    SharedPreferenceManager.putString("a", response.access_token);
                    SharedPreferenceManager.putString("r", response.refresh_token);
                    SharedPreferenceManager.putLong("e", expiresAt);


                    // schedule the next refresh once a third of the token lifetime has passed
                    long triggerAtMillis = expiresAt - (((response.expires_in * 1000L) * 2) / 3);


                    // For expires_in 3600, the trigger is expiresAt − 2,400,000, which is now +
                    // 1,200,000 ms.
                    OauthRefresherReceiver.scheduleRefresh(Utils.getContext(), triggerAtMillis);


                    // The wakeful intent is completed exactly once per intent, on this path or after
                    // the loop gives up.
                    OauthRefresherReceiver.completeWakefulIntent(intent);
                    return;
                }

                try {
                    Thread.sleep(5000L);

                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the retry loop continues.
                    e.printStackTrace();
                }

                failCount++;

            } while ((response == null || !response.isSuccess()) && failCount < 3);

        }
        OauthRefresherReceiver.completeWakefulIntent(intent);

    }


}
