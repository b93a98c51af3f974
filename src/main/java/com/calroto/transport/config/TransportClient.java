package com.calroto.transport.config;

import java.io.IOException;

import org.json.JSONException;

/**
 * Resolves the transport settings: the ones in force, the ones stored on the device and the ones
 * the server offers, and stores new ones.
 */
public interface TransportClient {
    ConfigState getConfig();

    ConfigState getLocalConfig();

    ConfigState fetchConfig() throws IOException, JSONException;

    boolean hasChanged(ConfigState oldState, ConfigState newState);

    ConfigState mergeConfig(ConfigState oldState, ConfigState newState);

    void applyConfig(ConfigState state);
}
