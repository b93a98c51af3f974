package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.LoginResponse;

/**
 * Keeps the response exactly as passed; nothing here rejects null.
 */
public class Events$Login$OnSuccess {
            public LoginResponse response;

            public Events$Login$OnSuccess(LoginResponse response) {
                this.response = response;
            }
        }
