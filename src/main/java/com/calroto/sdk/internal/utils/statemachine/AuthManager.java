package com.calroto.sdk.internal.utils.statemachine;

import com.calroto.sdk.exceptions.LayerException;
import com.calroto.transport.auth.Authentication;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.ErrorType;
import com.calroto.transport.client.TransportException;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The nonce challenge: authenticate() fetches a nonce and hands it to the callback, the app signs
 * it with its identity provider and answerChallenge() trades the identity token for a session.
 * The steps run one at a time on a thread of their own. A session stored by an earlier run counts
 * as authenticated from the start.
 */
public class AuthManager {
    private final Connection connection;
    private final Authentication authentication;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile Callback callback;
    private volatile boolean challengeOutstanding;

    public AuthManager(Connection connection, Authentication authentication) {
        this.connection = connection;
        this.authentication = authentication;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isAuthenticated() {
        return authentication.hasSession();
    }

    public UUID getLayerUserId() {
        return authentication.getLayerUserId();
    }

    public String getUserId() {
        return authentication.getUserId();
    }

    public void authenticate() {
        executor.execute(new Runnable() {
            public void run() {
                if (authentication.hasSession()) {
                    callback.onAuthenticated(authentication.getUserId(), authentication.getLayerUserId(), AuthType.NEW);
                    return;
                }
                try {
                    String nonce = connection.requestNonce();
                    challengeOutstanding = true;
                    callback.onAuthenticationChallenge(nonce);
                } catch (TransportException e) {
                    callback.onAuthenticationError(new LayerException(LayerException.Type.NOT_CONNECTED, "Could not get a nonce", e), false);
                }
            }
        });
    }

    public void answerChallenge(final String identityToken) {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    connection.authenticate(identityToken);
                    challengeOutstanding = false;
                    callback.onAuthenticated(authentication.getUserId(), authentication.getLayerUserId(), AuthType.NEW);
                } catch (TransportException e) {
                    boolean refused = e.getErrorType() == ErrorType.UNRECOVERABLE || e.getErrorType() == ErrorType.RETRYABLE_CHALLENGE;
                    callback.onAuthenticationError(new LayerException(refused ? LayerException.Type.NOT_AUTHENTICATED : LayerException.Type.NOT_CONNECTED, "Identity token was not accepted", e), false);
                }
            }
        });
    }

    public void deauthenticate() {
        executor.execute(new Runnable() {
            public void run() {
                connection.deauthenticate();
                callback.onDeauthenticated();
            }
        });
    }

    /**
     * With a challenge still open when the connection comes up, a new nonce is asked for.
     */
    public void onConnected() {
        if (challengeOutstanding && !authentication.hasSession()) {
            authenticate();
        }
    }

    public void onConnectionError() {
    }

    public void resetState() {
        challengeOutstanding = false;
    }

    public void clearCredentials() {
        authentication.clearSession();
    }

    public void close() {
        executor.shutdown();
    }

    /**
     * How a session came about: NEW when a challenge was just answered.
     */
    public static enum AuthType {
        NEW
    }

    public static interface Callback {
        void onAuthenticationChallenge(String nonce);

        void onAuthenticated(String userId, UUID layerUserId, AuthType authType);

        void onDeauthenticated();

        void onAuthenticationError(LayerException exception, boolean isFatal);
    }
}
