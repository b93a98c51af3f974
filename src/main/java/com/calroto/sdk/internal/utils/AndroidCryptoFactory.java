package com.calroto.sdk.internal.utils;

import com.calroto.transport.auth.CryptoFactory;

import java.security.SecureRandom;

/**
 * Makes the random keys the transport keeps for this install.
 */
public class AndroidCryptoFactory implements CryptoFactory {
    private final SecureRandom random = new SecureRandom();

    public AndroidCryptoFactory() {
    }

    /**
     * 32 random bytes as lower-case hex.
     */
    @Override
    public String newKey() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
