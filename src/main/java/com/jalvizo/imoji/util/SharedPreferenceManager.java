/*
 * Static wrapper around one private SharedPreferences file named "preferences". init (or clearAll)
 * must run before any get or put, because those read a static field that is null until one of them
 * assigns it. Puts use apply, which writes to disk in the background, while clearAll uses commit,
 * which writes before returning.
 */
package com.jalvizo.imoji.util;

import android.content.SharedPreferences;
import android.content.Context;

public class SharedPreferenceManager {
    private static SharedPreferences preferences;

    public static void init() {
        preferences = Utils.getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * Reassigning the field here lets clearAll also work as the first call.
     */
    public static void clearAll() {
        preferences = Utils.getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defVal) {
        return preferences.getString(key, defVal);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defVal) {
        return preferences.getInt(key, defVal);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defVal) {
        return preferences.getLong(key, defVal);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defVal) {
        return preferences.getBoolean(key, defVal);
    }

}
