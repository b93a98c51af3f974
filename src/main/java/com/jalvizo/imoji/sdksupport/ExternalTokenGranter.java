/*
 * Performs an external token grant on a worker thread. The token from the incoming intent is sent
 * to ImojiApi.grantExternalAccess, and the outcome is broadcast together with the same token and a
 * granted flag. The service then releases the wake lock that ExternalTokenReceiver took when it
 * started the service.
 */
package com.jalvizo.imoji.sdksupport;

import android.app.IntentService;
import android.content.Intent;

import com.activeandroid.util.Log;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.GrantExternalAccessResponse;

public class ExternalTokenGranter extends IntentService {

    private static final String TAG = ExternalTokenGranter.class.getSimpleName();

    public ExternalTokenGranter() {
        super(ExternalTokenGranter.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "start service to get external token");
        String externalToken = intent.getStringExtra("EXTERNAL_OAUTH_TOKEN_BUNDLE_ARG_KEY");
        GrantExternalAccessResponse response = ImojiApi.grantExternalAccess(externalToken);

        // set up a broadcast + intent so we can fire when the service has finished
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.jalvizo.imoji.oauth.external.GRANT");
        broadcastIntent.addCategory("com.jalvizo.imoji.category.EXTERNAL_CATEGORY");
        broadcastIntent.putExtra("EXTERNAL_OAUTH_TOKEN_BUNDLE_ARG_KEY", externalToken);

        // A null response counts as a refused grant, the same as an unsuccessful one.
        if (response != null && response.isSuccess()) {
            broadcastIntent.putExtra("granted", true);
        } else {
            broadcastIntent.putExtra("granted", false);
        }

        Log.d(TAG, "broadcasting external grant");
        sendBroadcast(broadcastIntent);

        // This call must come last, after the broadcast; an exception thrown earlier would skip it
        // and leave the wake lock held.
        ExternalTokenReceiver.completeWakefulIntent(intent);
    }
}
