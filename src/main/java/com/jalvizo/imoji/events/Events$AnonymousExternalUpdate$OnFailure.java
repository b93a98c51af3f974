package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.BasicResponse;

import retrofit.RetrofitError;

/**
 * Each constructor sets one field and leaves the other null, so check both before reading.
 */
public class Events$AnonymousExternalUpdate$OnFailure {
    public BasicResponse response;
    public RetrofitError error;

    public Events$AnonymousExternalUpdate$OnFailure(BasicResponse response) {
        this.response = response;
    }

    public Events$AnonymousExternalUpdate$OnFailure(RetrofitError error) {
        this.error = error;
    }
}
