package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.PhoneRegistrationResponse;

import retrofit.RetrofitError;

/**
 * Built from either an error or a response; the constructor not used leaves its field null, so
 * check both.
 */
public class Events$PhoneRegistration$OnFailure {
            public PhoneRegistrationResponse response;
            public RetrofitError error;

            public Events$PhoneRegistration$OnFailure(RetrofitError error) {
                this.error = error;
            }

            public Events$PhoneRegistration$OnFailure(PhoneRegistrationResponse response) {
                this.response = response;
            }
        }
