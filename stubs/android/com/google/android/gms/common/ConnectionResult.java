// Stand-in for Google Play services' ConnectionResult (Play services are not served): the outcome of
// a GoogleApiClient connection, with the members its callers use. a() = hasResolution.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode) {
        this(errorCode, null);
    }

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** hasResolution: true when an intent exists that lets the user fix the failure. */
    public boolean a() {
        return resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
