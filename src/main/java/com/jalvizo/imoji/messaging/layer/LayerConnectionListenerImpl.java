/*
 * Turns the SDK's connection callbacks into EventBus events and starts authentication once a
 * connection is up. On connect it posts OnConnected first. Then it either asks the client to
 * authenticate or, if the client is already authenticated, posts OnAuthSuccess directly, so
 * subscribers get the same success event in both cases.
 */
package com.jalvizo.imoji.messaging.layer;

import android.util.Log;

import com.jalvizo.imoji.events.Events;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerConnectionListener;

import de.greenrobot.event.EventBus;

public class LayerConnectionListenerImpl implements LayerConnectionListener {

    private static final String logTag = LayerConnectionListenerImpl.class.getSimpleName();

    @Override
    public void onConnectionConnected(LayerClient client) {
        //send off the connected event
        EventBus.getDefault().post(new Events.Layer.OnConnected());
        Log.w(logTag, "client connected: client.authenticate()");

        if (!client.isAuthenticated()) {
            client.authenticate();
        } else {
            Log.d(logTag, "Authentication successful");
            EventBus.getDefault().post(new Events.Layer.OnAuthSuccess());
        }
    }

    @Override
    public void onConnectionDisconnected(LayerClient client) {
        Log.w(logTag, "onConnection Disconnected TODO: setup logic to retry");
        //TODO: Setup logic to retry
        EventBus.getDefault().post(new Events.Layer.OnDisconnected());
    }

    @Override
    public void onConnectionError(LayerClient client, LayerException e) {
        // Disconnection and connection error both post the same OnDisconnected event, so
        // subscribers cannot tell the two apart.
        EventBus.getDefault().post(new Events.Layer.OnDisconnected());
        Log.w(logTag, "onConnectionError TODO: setup logic to retry");
        //TODO: Setup logic to retry
    }

}
