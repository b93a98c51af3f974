package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.SendTextMessageResponse;

import retrofit.RetrofitError;

/**
 * Built from either a response or an error; whichever constructor is not used leaves its field
 * null.
 */
public class Events$SendTextMessage$OnFailure {
            public RetrofitError error;
            public SendTextMessageResponse response;

            public Events$SendTextMessage$OnFailure(SendTextMessageResponse response) {

                this.response = response;
            }

            public Events$SendTextMessage$OnFailure(RetrofitError error) {
                this.error = error;
            }
        }
