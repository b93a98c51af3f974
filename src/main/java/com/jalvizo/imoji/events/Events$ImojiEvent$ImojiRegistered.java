package com.jalvizo.imoji.events;

import com.jalvizo.imoji.models.Imoji;

/**
 * Holds the Imoji reference as passed; it is not copied.
 */
public class Events$ImojiEvent$ImojiRegistered {
            public Imoji imoji;

            public Events$ImojiEvent$ImojiRegistered(Imoji imoji) {
                this.imoji = imoji;
            }
        }
