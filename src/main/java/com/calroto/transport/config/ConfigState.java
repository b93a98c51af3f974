package com.calroto.transport.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The transport settings in force: string values by key (SYNC_URL is the messaging server's base
 * URL).
 */
public class ConfigState {
    public static final String SYNC_URL = "sync_url";

    private final Map<String, String> values;

    public ConfigState(Map<String, String> values) {
        this.values = new HashMap<String, String>(values);
    }

    public String get(String key) {
        return values.get(key);
    }

    public Map<String, String> getValues() {
        return new HashMap<String, String>(values);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfigState && values.equals(((ConfigState) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
