/*
 * Refreshes the OAuth token on a wall-clock alarm. scheduleRefresh registers a broadcast alarm
 * aimed back at this receiver. When the alarm fires, onReceive hands the intent to
 * OauthRefresherService under a wake lock, but only when a refresh token is stored under key "r".
 * hasPendingRefresh rebuilds the same intent with request code 0 so that it matches the alarm's
 * PendingIntent.
 */
package com.jalvizo.imoji.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.jalvizo.imoji.services.OauthRefresherService;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;

public class OauthRefresherReceiver extends WakefulBroadcastReceiver {
    private static final String LOG_TAG = OauthRefresherReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "onReceive - OauthRefresher)");

        String refreshToken = SharedPreferenceManager.getString("r", null);

        if (refreshToken != null) {
            // The alarm's own intent is retargeted at the service, so startWakefulService can hold
            // a wake lock until the service completes it.
            intent.setComponent(new ComponentName(context, OauthRefresherService.class));
            startWakefulService(context, intent);
        } else {
            Log.w(LOG_TAG, "refresh token is null");
        }
    }

    // calling this schedules an alarm via the AlarmManager to run at the given time
    public static void scheduleRefresh(Context context, long triggerAtMillis) {
        Log.d(LOG_TAG, "scheduled refresh token alarm in: " + (triggerAtMillis - System.currentTimeMillis()));

        Intent intent = new Intent();
        intent.setClass(context, OauthRefresherReceiver.class);

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this intent and request code
        // 0, so a new schedule supersedes the old alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) Utils.getContext().getSystemService(Context.ALARM_SERVICE);

        // the trigger time is wall clock time
        alarmManager.set(AlarmManager.RTC, triggerAtMillis, pendingIntent);
    }

    public static boolean hasPendingRefresh(Context context) {

        Intent intent = new Intent();
        intent.setClass(context, OauthRefresherReceiver.class);

        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this only queries
        // and never creates one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null;
    }
}
