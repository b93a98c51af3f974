package com.calroto.transport.auth;

/**
 * Where the transport keeps its credentials between runs.
 */
public interface AuthPersistence {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
