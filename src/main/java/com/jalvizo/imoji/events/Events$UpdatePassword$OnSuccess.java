package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.UpdatePasswordResposne;

/**
 * Keeps the response exactly as passed; nothing here rejects null.
 */
public class Events$UpdatePassword$OnSuccess {
            public UpdatePasswordResposne response;

            public Events$UpdatePassword$OnSuccess(UpdatePasswordResposne response) {
                this.response = response;

            }
        }
