/*
 * Stores the transport's auth values as strings in the private "calroto-transport" preferences
 * file, one entry per key; get returns null for a key never stored or since removed.
 */
package com.calroto.sdk.internal.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.calroto.transport.auth.AuthPersistence;

/**
 * Keeps the transport's credentials in private shared preferences.
 */
public class TransportPersistence implements AuthPersistence {
    private final SharedPreferences preferences;

    public TransportPersistence(Context context) {
        this.preferences = context.getSharedPreferences("calroto-transport", Context.MODE_PRIVATE);
    }

    @Override
    public String get(String key) {
        return preferences.getString(key, null);
    }

    @Override
    public void put(String key, String value) {
        // commit writes before returning, so a following get or a process restart sees the new
        // value.
        preferences.edit().putString(key, value).commit();
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
