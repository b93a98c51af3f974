package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.BasicResponse;

/**
 * Keeps the response exactly as passed; nothing here rejects null.
 */
public class Events$AnonymousExternalUpdate$OnSuccess {
    public BasicResponse response;

    public Events$AnonymousExternalUpdate$OnSuccess(BasicResponse response) {
        this.response = response;
    }
}
