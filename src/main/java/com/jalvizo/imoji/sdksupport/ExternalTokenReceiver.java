package com.jalvizo.imoji.sdksupport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.activeandroid.util.Log;

public class ExternalTokenReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = ExternalTokenReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "external broadcast received");

        // start the ExternalTokenGranter service to hit the network
        ComponentName comp = new ComponentName(context.getPackageName(), ExternalTokenGranter.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
