package com.calroto.sdk.internal.utils.statemachine;

import com.calroto.sdk.exceptions.LayerException;

import java.util.UUID;

public interface AuthManager$Callback {
    void onAuthenticationChallenge(String nonce);

    void onAuthenticated(String userId, UUID layerUserId, AuthManager$AuthType authType);

    void onDeauthenticated();

    void onAuthenticationError(LayerException exception, boolean isFatal);
}
