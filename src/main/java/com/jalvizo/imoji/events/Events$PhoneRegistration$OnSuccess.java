package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.PhoneRegistrationResponse;

/**
 * Keeps the response exactly as passed; nothing here rejects null.
 */
public class Events$PhoneRegistration$OnSuccess {
            public PhoneRegistrationResponse response;

            public Events$PhoneRegistration$OnSuccess(PhoneRegistrationResponse response) {
                this.response = response;
            }
        }
