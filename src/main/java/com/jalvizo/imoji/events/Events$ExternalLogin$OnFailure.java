package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.ExternalLoginResponse;

import retrofit.RetrofitError;

/**
 * Each constructor fills one field; the other stays null, so readers must test both.
 */
public class Events$ExternalLogin$OnFailure {
    public ExternalLoginResponse response;
    public RetrofitError error;

    public Events$ExternalLogin$OnFailure(ExternalLoginResponse response) {
        this.response = response;
    }

    public Events$ExternalLogin$OnFailure(RetrofitError error) {
        this.error = error;
    }
}
