package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.SendTextMessageResponse;

/**
 * Keeps the response exactly as passed; nothing here rejects null.
 */
public class Events$SendTextMessage$OnSuccess {
            public SendTextMessageResponse response;

            public Events$SendTextMessage$OnSuccess(SendTextMessageResponse response) {
                this.response = response;
            }
        }
