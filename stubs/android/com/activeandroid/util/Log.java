// Stands in for ActiveAndroid (not served by any registry): android.util.Log, silent unless
// ActiveAndroid.initialize was given loggingEnabled = true.
package com.activeandroid.util;

public final class Log {
    private static volatile boolean sEnabled;

    private Log() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static int d(String tag, String msg) {
        return sEnabled ? android.util.Log.d(tag, msg) : 0;
    }

    public static int w(String tag, String msg) {
        return sEnabled ? android.util.Log.w(tag, msg) : 0;
    }
}
