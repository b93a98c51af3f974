package com.jalvizo.imoji.events;

/**
 * Carries only the numeric id, not the created Imoji object.
 */
public class Events$ImojiEvent$OnUserImojiCreated {
            public long userImojiId;

            public Events$ImojiEvent$OnUserImojiCreated(long userImojiId) {
                this.userImojiId = userImojiId;
            }
        }
