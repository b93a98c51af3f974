// Stand-in for Google Play services' ConnectionResult (Play services are not served): the outcome of
// a GoogleApiClient connection, with the members its callers use.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    public ConnectionResult(int errorCode) {
    }

    /** No failure here has an intent that lets the user fix it. */
    public boolean hasResolution() {
        return false;
    }

    public PendingIntent getResolution() {
        return null;
    }
}
