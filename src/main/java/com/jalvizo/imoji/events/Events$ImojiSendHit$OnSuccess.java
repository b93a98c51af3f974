package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.ImojiSendHitResponse;

/**
 * Keeps the response exactly as passed; nothing here rejects null.
 */
public class Events$ImojiSendHit$OnSuccess {
            public ImojiSendHitResponse response;

            public Events$ImojiSendHit$OnSuccess(ImojiSendHitResponse response) {
                this.response = response;
            }
        }
