package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.SignupUsernameResponse;

/**
 * Keeps the response exactly as passed; nothing here rejects null.
 */
public class Events$SignupUsername$OnSuccess {
            public SignupUsernameResponse response;

            public Events$SignupUsername$OnSuccess(SignupUsernameResponse response) {
                this.response = response;
            }
        }
