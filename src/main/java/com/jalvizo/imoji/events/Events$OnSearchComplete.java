package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.ImojiSearchResponse;

/**
 * Abstract, so only a subclass can be created; response stays null until assigned.
 */
public abstract class Events$OnSearchComplete {
        public ImojiSearchResponse response;
    }
