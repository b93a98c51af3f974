package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.GetAuthTokenResponse;

import retrofit.RetrofitError;

/**
 * Each constructor fills one field, leaving the other null; readers must check both.
 */
public class Events$Oauth$OnFailure {
            public RetrofitError error;
            public GetAuthTokenResponse response;

            public Events$Oauth$OnFailure(GetAuthTokenResponse response) {
                this.response = response;
            }

            public Events$Oauth$OnFailure(RetrofitError error) {
                this.error = error;
            }
        }
