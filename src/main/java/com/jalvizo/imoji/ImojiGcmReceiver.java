package com.jalvizo.imoji;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.jalvizo.imoji.services.ImojiGcmIntentService;

/**
 * This {@code WakefulBroadcastReceiver} passes off the work of processing the GCM
 * message to {@link ImojiGcmIntentService}, starting it as a wakeful service.
 */
public class ImojiGcmReceiver extends WakefulBroadcastReceiver {
    private final static String TAG = ImojiGcmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that ImojiGcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                ImojiGcmIntentService.class.getName());
        // setComponent changes the received intent and returns it, so serviceIntent and intent are
        // the same object.
        Intent serviceIntent = intent.setComponent(comp);

        startWakefulService(context, serviceIntent);
        // Reports RESULT_OK back through the broadcast result once the service has been handed the
        // intent.
        setResultCode(Activity.RESULT_OK);
    }
}
