package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.ExternalLoginResponse;

/**
 * Keeps the response exactly as passed; nothing here rejects null.
 */
public class Events$ExternalLogin$OnSuccess {
    public ExternalLoginResponse response;

    public Events$ExternalLogin$OnSuccess(ExternalLoginResponse response) {
        this.response = response;
    }
}
