package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.SignupUsernameResponse;

import retrofit.RetrofitError;

/**
 * Built from either an error or a response; whichever constructor is not used leaves its field
 * null.
 */
public class Events$SignupUsername$OnFailure {
            public RetrofitError error;
            public SignupUsernameResponse response;

            public Events$SignupUsername$OnFailure(RetrofitError error) {
                this.error = error;
            }

            public Events$SignupUsername$OnFailure(SignupUsernameResponse response) {
                this.response = response;
            }
        }
