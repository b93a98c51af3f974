/*
 * Receives push broadcasts for the messaging layer and only logs that one arrived; the intent and
 * its extras are never read.
 */
package com.jalvizo.imoji.messaging.layer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LayerPushReceiver extends BroadcastReceiver {

    private static final String logTag = LayerPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, "received layer push");
    }
}
