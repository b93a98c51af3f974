/*
 * Watches one client's transport connection and sends its device info only when the state changes
 * to connected. An exception from that send is logged at debug level and not rethrown.
 */
package com.calroto.sdk.internal;

import android.util.Log;

import com.calroto.transport.client.Connection;

/**
 * Once the transport connects, the client's device info goes to the server.
 */
class LayerClientImpl$ConnectionStateListener implements Connection.StateListener {
    private final LayerClientImpl client;

    LayerClientImpl$ConnectionStateListener(LayerClientImpl client) {
        this.client = client;
    }

    @Override
    public void onStateChanged(Connection connection, int state) {
        if (state == Connection.STATE_CONNECTED) {
            try {
                client.sendDeviceInfo();
            } catch (Exception e) {
                Log.d("LayerClient", "Could not send device info: " + e);
            }
        }
    }
}
