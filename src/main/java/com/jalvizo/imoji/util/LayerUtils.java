package com.jalvizo.imoji.util;

import android.content.Context;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.LayerClientImpl;
import com.jalvizo.imoji.messaging.layer.LayerAuthenticationListenerImpl;
import com.jalvizo.imoji.messaging.layer.LayerConnectionListenerImpl;
import com.jalvizo.imoji.messaging.layer.LayerRouter;

import java.util.UUID;

/**
 * Messaging constants and the creation of the messaging client, through the SDK's factory
 * LayerClientImpl.create.
 */
public class LayerUtils {

    /**
     * Conversation metadata key under which an imoji forwarded from a message is kept.
     */
    public static final String FORWARD_IMOJI_KEY = "forward_imoji";

    /**
     * The app's id on the messaging server.
     */
    public static final UUID LAYER_APP_ID = UUID.fromString("6b1a7e0c-3f2d-4c55-9a41-0d8e2f7b9c13");

    /**
     * GCM sender id the client registers its push token with (the same placeholder as GcmUtils).
     */
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Creates the client and registers the app's connection, authentication and change listeners
     * on it.
     */
    public static LayerClient createLayerClient(Context context) {
        LayerClient client = LayerClientImpl.create(context.getApplicationContext(), LAYER_APP_ID, GCM_SENDER_ID);
        client.registerConnectionListener(new LayerConnectionListenerImpl());
        client.registerAuthenticationListener(new LayerAuthenticationListenerImpl());
        client.registerEventListener(new LayerRouter());
        return client;
    }
}
