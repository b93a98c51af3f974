package com.jalvizo.imoji.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.RegisterDeviceResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers the device with GCM and with the Imoji server. The ID is cached in preferences
 * together with the app version code it was issued for.
 */
public class GcmUtils {

    final static String logTag = GcmUtils.class.getSimpleName();

    GoogleCloudMessaging gcm;
    /**
     * GCM sender ID.
     */
    final String senderId = "YOUR_GCM_SENDER_ID";

    String registrationId;

    AtomicInteger counter = new AtomicInteger();
    Context context;

    /**
     * A weak reference, so a finished activity is not kept alive; get() can return null once it is
     * collected.
     */
    private WeakReference<Activity> activityRef;

    public GcmUtils() {

    }

    /**
     * Registers the application with GCM servers asynchronously if no
     * registration ID is stored for the current app version.
     */
    public void register(Activity activity) {
        // Must be set before checkPlayServices, which reads it.
        activityRef = new WeakReference<Activity>(activity);

        context = Utils.getContext();

        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(activity);
            // getRegistrationId returns "" rather than null when registration is needed.
            registrationId = getRegistrationId(context);

            if (registrationId.isEmpty()) {
                registerInBackground(context);
            }
        } else {
            Log.i(logTag, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // When the error is user-recoverable a dialog is shown, with 9000 as its request code.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activityRef.get());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activityRef.get(),
                        9000).show();
            }
            // Returns false even when the user can fix the problem; registration is only attempted
            // again on a later register call.
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i(logTag, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(logTag, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getPreferences(Context context) {
        // The preferences file is named after MainActivity, so renaming that class loses the
        // stored ID.
        return context.getSharedPreferences(
                MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground(final Context context) {
        // The GCM and server calls block on the network, so they run on an AsyncTask worker
        // thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    registrationId = gcm.register(senderId);
                    msg = "Device registered, registration ID=" + registrationId;
                    Log.d(logTag, "gcm registered");
                    RegisterDeviceResponse response = ImojiApi.registerDevice(registrationId, "android");

                    // The ID is stored only when the server accepts it. Otherwise the next
                    // register call registers again.
                    if(response != null && response.isSuccess()) {
                        Log.d(logTag, "gcm registered with server");

                        // Persist the regID - no need to register again.
                        storeRegistrationId(context, registrationId);
                    }
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    final void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getPreferences(context);
        // Stored with the ID so getRegistrationId can throw it away after an app upgrade.
        int appVersion = getAppVersion(context);
        Log.i(logTag, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit() writes synchronously; here it runs on the background thread.
        editor.commit();
    }
}
