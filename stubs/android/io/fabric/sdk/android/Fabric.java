// Stand-in for Fabric (crash reporting host, not served): keeps the kits it is given, reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Kit[] kits;

    /** Fabric.with, under the name its caller uses. */
    public static void a(Context context, Kit... given) {
        kits = given;
    }
}
