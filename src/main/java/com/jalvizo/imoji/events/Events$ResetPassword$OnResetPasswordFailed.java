package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.ResetPasswordResponse;

import retrofit.RetrofitError;

/**
 * Built from either an error or a response; the constructor not used leaves its field null, so
 * check both.
 */
public class Events$ResetPassword$OnResetPasswordFailed {
            public ResetPasswordResponse response;
            public RetrofitError error;

            public Events$ResetPassword$OnResetPasswordFailed(RetrofitError error){

                this.error = error;
            }

            public Events$ResetPassword$OnResetPasswordFailed(ResetPasswordResponse response) {
                this.response = response;
            }
        }
