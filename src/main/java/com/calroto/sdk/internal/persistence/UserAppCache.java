/*
 * Records the session's app id, layer user id and user id in the private "calroto-user-app"
 * preferences, each under its own key; every setter and clearer touches only its own key and
 * writes asynchronously through apply.
 */
package com.calroto.sdk.internal.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Remembers which app and user the current session belongs to.
 */
public class UserAppCache {
    private final SharedPreferences preferences;

    public UserAppCache(Context context) {
        this.preferences = context.getSharedPreferences("calroto-user-app", Context.MODE_PRIVATE);
    }

    public void setAppId(UUID appId) {
        // String.valueOf turns a null UUID into the text "null" rather than removing the key;
        // clearAppId is what removes it.
        preferences.edit().putString("app_id", String.valueOf(appId)).apply();
    }

    public void clearAppId() {
        preferences.edit().remove("app_id").apply();
    }

    public void setLayerUserId(UUID layerUserId) {
        preferences.edit().putString("layer_user_id", String.valueOf(layerUserId)).apply();
    }

    public void clearLayerUserId() {
        preferences.edit().remove("layer_user_id").apply();
    }

    public void setUserId(String userId) {
        preferences.edit().putString("user_id", userId).apply();
    }

    public void clearUserId() {
        preferences.edit().remove("user_id").apply();
    }
}
