package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.UpdatePasswordResposne;

import retrofit.RetrofitError;

/**
 * Built from either an error or a response; whichever constructor is not used leaves its field
 * null.
 */
public class Events$UpdatePassword$OnFailure {
            public UpdatePasswordResposne response;
            public RetrofitError error;

            public Events$UpdatePassword$OnFailure(RetrofitError error) {

                this.error = error;
            }

            public Events$UpdatePassword$OnFailure(UpdatePasswordResposne response) {
                this.response = response;
            }
        }
