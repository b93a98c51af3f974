package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.ImojiSendHitResponse;

import retrofit.RetrofitError;

/**
 * Built from either a response or an error; whichever constructor is not used leaves its field
 * null.
 */
public class Events$ImojiSendHit$OnFailure {
            public ImojiSendHitResponse response;
            public RetrofitError error;

            public Events$ImojiSendHit$OnFailure(ImojiSendHitResponse response) {
                this.response = response;
            }

            public Events$ImojiSendHit$OnFailure(RetrofitError error) {
                this.error = error;
            }
        }
