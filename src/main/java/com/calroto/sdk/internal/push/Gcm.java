package com.calroto.sdk.internal.push;

import android.content.Context;
import android.util.Log;

import com.calroto.common.concurrent.TaskExecutor;
import com.calroto.sdk.internal.LayerClientImpl;

import java.util.UUID;

/**
 * Push registration. No push service is reachable from this build, so registering only records
 * that push was asked for; messages still arrive through the connection's long poll and the
 * periodic sync.
 */
public class Gcm {
    private static final String TAG = Gcm.class.getSimpleName();

    public static void register(TaskExecutor executor, Context context, LayerClientImpl client, final UUID layerUserId, final String senderId) {
        executor.execute(new Runnable() {
            public void run() {
                Log.d(TAG, "Push registration for " + layerUserId + " with sender " + senderId + " skipped: no push service");
            }
        });
    }

    public static void unregister(TaskExecutor executor, Context context, final UUID layerUserId) {
        executor.execute(new Runnable() {
            public void run() {
                Log.d(TAG, "Push unregistration for " + layerUserId + " skipped: no push service");
            }
        });
    }
}
