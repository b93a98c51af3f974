package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.BasicResponse;

/**
 * Keeps the response exactly as passed; nothing here rejects null.
 */
public class Events$AnonymousUpdate$OnSuccess {
    public BasicResponse response;

    public Events$AnonymousUpdate$OnSuccess(BasicResponse response) {
        this.response = response;
    }
}
