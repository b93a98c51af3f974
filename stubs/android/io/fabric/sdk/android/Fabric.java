// Stand-in for Fabric (crash reporting host, not served): takes the kits it is given, reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /** Fabric.with, under the name its caller uses. */
    public static void a(Context context, Kit... given) {
    }
}
