package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.StartSessionResponse;

import retrofit.RetrofitError;

/**
 * Built from either a response or an error; whichever constructor is not used leaves its field
 * null.
 */
public class Events$StartSession$OnFailure {
            public RetrofitError error;
            public StartSessionResponse response;

            public Events$StartSession$OnFailure(StartSessionResponse response) {

                this.response = response;
            }

            public Events$StartSession$OnFailure(RetrofitError error) {
                this.error = error;
            }
        }
