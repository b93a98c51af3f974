/*
 * Implements the transport's config client over two layers: built-in defaults, and values stored
 * in shared preferences kept per app id. getConfig and getLocalConfig read that overlay without
 * using the network. fetchConfig reads the server's JSON object at SYNC_URL plus /config into a
 * new state, which hasChanged, mergeConfig and applyConfig let the caller compare, combine and
 * store. getLocalConfig and applyConfig are synchronized on this object, so one never runs during
 * the other.
 */
package com.calroto.sdk.internal.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.calroto.transport.client.TransportContext;
import com.calroto.transport.config.ConfigState;
import com.calroto.transport.config.TransportClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings in force are the defaults overlaid with what the server last offered (kept in
 * shared preferences). fetchConfig asks the server at the current SYNC_URL for its /config.
 */
public class SDKConfigResolver implements TransportClient {
    private final SharedPreferences preferences;
    private final DefaultConfig defaultConfig;
    private final TransportContext transportContext;
    private final ConfigState defaults;

    public SDKConfigResolver(Context context, DefaultConfig defaultConfig, TransportContext transportContext, ConfigState defaults) {
        this.preferences = context.getSharedPreferences("calroto-config-" + transportContext.getAppId(), Context.MODE_PRIVATE);
        this.defaultConfig = defaultConfig;
        this.transportContext = transportContext;
        this.defaults = defaults;
    }

    @Override
    public ConfigState getConfig() {
        // Never fetches; it returns the same overlay as getLocalConfig.
        return getLocalConfig();
    }

    @Override
    public synchronized ConfigState getLocalConfig() {
        Map<String, String> values = defaults.getValues();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // getAll returns values typed as Object, so each one is turned into a String; a stored
            // key replaces the default of the same name.
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new ConfigState(values);
    }

    @Override
    public ConfigState fetchConfig() throws IOException, JSONException {
        HttpURLConnection http = (HttpURLConnection) new URL(getLocalConfig().get(ConfigState.SYNC_URL) + "/config").openConnection();
        try {
            http.setConnectTimeout(10000);
            http.setReadTimeout(10000);
            http.setRequestProperty("User-Agent", String.valueOf(transportContext.getUserAgent()));
            // Any status other than 200 ends the fetch with an IOException, and the finally block
            // still disconnects.
            if (http.getResponseCode() != 200) {
                throw new IOException("Config request failed: " + http.getResponseCode());
            }
            InputStream in = http.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            Map<String, String> values = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            return new ConfigState(values);
        } finally {
            http.disconnect();
        }
    }

    @Override
    public boolean hasChanged(ConfigState oldState, ConfigState newState) {
        for (Map.Entry<String, String> entry : newState.getValues().entrySet()) {
            // Only the keys of newState are checked, so a key missing from newState never counts:
            // old {a=1, b=2} with new {a=1} gives false, and new {a=1, c=3} gives true.
            if (!entry.getValue().equals(oldState.get(entry.getKey()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ConfigState mergeConfig(ConfigState oldState, ConfigState newState) {
        Map<String, String> values = oldState.getValues();
        // For a key present in both, the newState value wins; keys found only in oldState are
        // kept.
        values.putAll(newState.getValues());
        return new ConfigState(values);
    }

    @Override
    public synchronized void applyConfig(ConfigState state) {
        SharedPreferences.Editor editor = preferences.edit();
        Map<String, String> builtIn = defaultConfig.getValues();
        for (Map.Entry<String, String> entry : state.getValues().entrySet()) {
            // A value equal to the DefaultConfig value is removed rather than stored, so the
            // stored layer holds only values that differ from it; keys absent from state are left
            // as stored.
            if (!entry.getValue().equals(builtIn.get(entry.getKey()))) {
                editor.putString(entry.getKey(), entry.getValue());
            } else {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }
}
