/*
 * Bridges the messaging SDK's authentication callbacks to the app. Success and error become
 * OnAuthSuccess and OnAuthFailed events on the default EventBus. A challenge is answered by
 * getting a signature for its nonce from the app's server and handing that signature back to the
 * same client. Deauthentication is only logged.
 */
package com.jalvizo.imoji.messaging.layer;

import android.util.Log;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.AuthLayerResponse;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerAuthenticationListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class LayerAuthenticationListenerImpl implements LayerAuthenticationListener {

    static final String logTag = LayerAuthenticationListenerImpl.class.getSimpleName();

    @Override
    public void onAuthenticated(LayerClient client, String userId) {
        Log.d(logTag, "Authentication successful");
        EventBus.getDefault().post(new Events.Layer.OnAuthSuccess());
    }

    @Override
    public void onAuthenticationChallenge(final LayerClient client, final String nonce) {
        // the challenge is answered off the calling thread since it needs a network call
        AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
            @Override
            public void run() {
                Log.d(logTag, "answering auth challenge");
                // This is a blocking server call, and the signature comes back in
                // response.signature. If anything in run throws, AsyncExecutor catches it and
                // posts a failure event, so answerAuthenticationChallenge is not reached and the
                // challenge stays unanswered.
                AuthLayerResponse response = ImojiApi.authenticateLayer(nonce);
                client.answerAuthenticationChallenge(response.signature);
            }
        });
    }

    @Override
    public void onAuthenticationError(LayerClient client, LayerException e) {
        System.out.println("There was an error authenticating");
        EventBus.getDefault().post(new Events.Layer.OnAuthFailed());
    }

    @Override
    public void onDeauthenticated(LayerClient client) {
        Log.d(logTag, "onDeauthenticated");
    }

}
