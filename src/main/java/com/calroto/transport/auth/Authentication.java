/*
 * Keeps a per-install client key and the current session in an AuthPersistence, reading and
 * writing the store on every call instead of caching, so the getters always return what the store
 * holds. Every method is synchronized on the instance, so creating the client key and writing or
 * removing the three session values cannot interleave with another call on the same object.
 */
package com.calroto.transport.auth;

import com.calroto.transport.client.TransportContext;
import com.calroto.transport.config.ConfigState;

import java.util.UUID;

/**
 * The device's standing with the messaging server: a random client key made once per install, and
 * the session (token, Layer user id, user id) a successful authentication gave. Both are kept in
 * the AuthPersistence, so a restarted client is still authenticated.
 */
public class Authentication {
    private static final String KEY_CLIENT_KEY = "client_key";
    private static final String KEY_SESSION_TOKEN = "session_token";
    private static final String KEY_LAYER_USER_ID = "layer_user_id";
    private static final String KEY_USER_ID = "user_id";

    private final AuthPersistence persistence;
    private final CryptoFactory cryptoFactory;

    public Authentication(TransportContext transportContext, ConfigState config, AuthPersistence persistence, CryptoFactory cryptoFactory) {
        this.persistence = persistence;
        this.cryptoFactory = cryptoFactory;
    }

    /**
     * Creates the key on the first call and stores it. Later calls return the stored key, so
     * authenticate sends the same client key across sessions.
     */
    public synchronized String getClientKey() {
        String key = persistence.get(KEY_CLIENT_KEY);
        if (key == null) {
            key = cryptoFactory.newKey();
            persistence.put(KEY_CLIENT_KEY, key);
        }
        return key;
    }

    /**
     * A session counts only when all three values are present, so a partly written or partly
     * removed set reads as no session.
     */
    public synchronized boolean hasSession() {
        return persistence.get(KEY_SESSION_TOKEN) != null && persistence.get(KEY_LAYER_USER_ID) != null && persistence.get(KEY_USER_ID) != null;
    }

    public synchronized String getSessionToken() {
        return persistence.get(KEY_SESSION_TOKEN);
    }

    public synchronized UUID getLayerUserId() {
        String id = persistence.get(KEY_LAYER_USER_ID);
        return id == null ? null : UUID.fromString(id);
    }

    public synchronized String getUserId() {
        return persistence.get(KEY_USER_ID);
    }

    public synchronized void setSession(String token, UUID layerUserId, String userId) {
        persistence.put(KEY_SESSION_TOKEN, token);
        persistence.put(KEY_LAYER_USER_ID, layerUserId.toString());
        persistence.put(KEY_USER_ID, userId);
    }

    public synchronized void clearSession() {
        persistence.remove(KEY_SESSION_TOKEN);
        persistence.remove(KEY_LAYER_USER_ID);
        persistence.remove(KEY_USER_ID);
    }
}
