package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

/**
 * Told about the authentication steps of a client. The challenge is answered with
 * LayerClient.answerAuthenticationChallenge.
 */
public interface LayerAuthenticationListener {

    void onAuthenticated(LayerClient client, String userId);

    void onAuthenticationChallenge(LayerClient client, String nonce);

    void onAuthenticationError(LayerClient client, LayerException exception);

    void onDeauthenticated(LayerClient client);
}
