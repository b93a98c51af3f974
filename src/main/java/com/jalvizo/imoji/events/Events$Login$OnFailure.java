package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.LoginResponse;

import retrofit.RetrofitError;

/**
 * Each constructor fills one field, leaving the other null; readers must check both.
 */
public class Events$Login$OnFailure {
            public RetrofitError error;
            public LoginResponse response;

            public Events$Login$OnFailure(RetrofitError error) {
                this.error = error;
            }

            public Events$Login$OnFailure(LoginResponse response) {
                this.response = response;
            }
        }
