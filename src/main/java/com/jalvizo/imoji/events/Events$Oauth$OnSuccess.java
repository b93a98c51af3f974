package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.GetAuthTokenResponse;

/**
 * Keeps the response exactly as passed; nothing here rejects null.
 */
public class Events$Oauth$OnSuccess {
            public GetAuthTokenResponse response;

            public Events$Oauth$OnSuccess(GetAuthTokenResponse response) {
                this.response = response;
            }
        }
