package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.BasicResponse;

import retrofit.RetrofitError;

/**
 * Each constructor fills one field; the other stays null, so callers must check both.
 */
public class Events$AnonymousUpdate$OnFailure {
    public BasicResponse response;
    public RetrofitError error;

    public Events$AnonymousUpdate$OnFailure(BasicResponse response) {
        this.response = response;
    }

    public Events$AnonymousUpdate$OnFailure(RetrofitError error) {
        this.error = error;
    }
}
