package com.calroto.sdk.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * DeviceUtils class produce data used to identify Layer SDK installed on a device
 *
 */
public class DeviceUtils {
    /**
     * Both caches are static, so the first computed value is kept for the process lifetime.
     */
    private static String cachedDeviceId = null;
    private static String cachedUserAgent = null;

    /**
     * Null becomes "UNKNOWN" and whitespace becomes underscores. The version then keeps only
     * digits and dots, so ("Nexus 5", "4.4.2 beta") gives "Nexus_5/4.4.2".
     */
    private static String buildProductToken(String product, String version) {
        return (product == null ? "UNKNOWN" : product.replaceAll("\\s+", "_"))
                + "/" + (version == null ? "UNKNOWN" : version.replaceAll("\\s+", "_").replaceAll("[^0-9.]", ""));
    }

    public static String getSdkVersion() {
        return "0.8.19";
    }

    /**
     * Get a User-Agent String of the form "brand/model Android/sdkInt LayerSDK/0.8.19 packageName/versionName"
     *
     * @param context Android Application Context
     * @return User-Agent String
     */
    public static String getUserAgent(Context context) {
        // Later calls ignore their context and return the first result.
        if (cachedUserAgent != null) return cachedUserAgent;

        StringBuilder builder = new StringBuilder();

        // Device info: brand/model
        builder.append(buildProductToken(Build.BRAND, "")).append(Build.MODEL == null ? "UNKNOWN" : Build.MODEL.replaceAll("\\s+", "_"))
                .append(" ");

        // OS info e.g., "Android/19"
        builder.append(buildProductToken("Android", "" + Build.VERSION.SDK_INT))
                .append(" ");

        // LayerSDK info e.g., "LayerSDK/0.8.19"
        builder.append(buildProductToken("LayerSDK", getSdkVersion()))
                .append(" ");

        // Host app info: package name/version name
        String packageName = "UNKNOWN";
        String packageVersion = null;
        // Any lookup failure leaves "UNKNOWN". A null versionName also becomes "UNKNOWN".
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
            packageVersion = info.versionName;
        } catch (Exception e) {}
        builder.append(buildProductToken(packageName, packageVersion));

        cachedUserAgent = builder.toString();
        return cachedUserAgent;
    }

    /**
     * Returns the device's ANDROID_ID, cached after the first successful lookup
     *
     * @param context Android Application Context
     * @return Device ID
     */
    public static String getDeviceId(Context context) {
        // A null ANDROID_ID is not cached, so the lookup repeats until it returns a value.
        if (cachedDeviceId != null) return cachedDeviceId;

        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        cachedDeviceId = deviceId;
        return deviceId;
    }

}
