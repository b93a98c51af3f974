// Stand-in for Fabric (crash reporting host, not served): takes the kits it is given, reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... given) {
    }
}
