/*
 * Collects the dependencies for LayerClientImpl, whose constructor checks them. build() hands this
 * builder itself to that constructor, so every field must be set before the call.
 */
package com.calroto.sdk.internal;

import android.content.Context;

import com.calroto.transport.auth.AuthPersistence;
import com.calroto.transport.client.TransportContext;
import com.calroto.transport.config.TransportClient;

public class LayerClientImpl$Builder {
    Context context;
    TransportContext transportContext;
    TransportClient configResolver;
    LayerClientImpl$LayerClientImplOptions options;
    AuthPersistence persistence;
    String senderId;

    /**
     * Each call makes a new client, and that client starts its own executors, scheduler and
     * app-state monitor.
     */
    public final LayerClientImpl build() {
        return new LayerClientImpl(this);
    }
}
