package com.calroto.sdk.internal.config;

import com.calroto.transport.config.ConfigState;

import java.util.HashMap;
import java.util.Map;

/**
 * The built-in transport settings. The messaging server's URL is the system property
 * "calroto.messaging.url" when set (MessagingTest points it at the loopback server), else
 * http://127.0.0.1:7470.
 */
public class DefaultConfig {
    public static final String DEFAULT_SYNC_URL = "http://127.0.0.1:7470";

    public DefaultConfig() {
    }

    public Map<String, String> getValues() {
        Map<String, String> values = new HashMap<String, String>();
        values.put(ConfigState.SYNC_URL, System.getProperty("calroto.messaging.url", DEFAULT_SYNC_URL));
        return values;
    }

    public static ConfigState getDefaults() {
        return new ConfigState(new DefaultConfig().getValues());
    }
}
