package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.ResetPasswordResponse;

/**
 * Keeps the response exactly as passed; nothing here rejects null.
 */
public class Events$ResetPassword$OnResetPasswordSuccess {
            public ResetPasswordResponse response;

            public Events$ResetPassword$OnResetPasswordSuccess(ResetPasswordResponse response) {
                this.response = response;

            }
        }
