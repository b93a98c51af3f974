package com.calroto.transport.auth;

/**
 * Makes the random keys the transport keeps for an install.
 */
public interface CryptoFactory {
    String newKey();
}
