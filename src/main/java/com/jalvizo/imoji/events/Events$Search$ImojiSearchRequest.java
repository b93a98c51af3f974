package com.jalvizo.imoji.events;

/**
 * Has no constructor, so query stays null until assigned; nothing checks it.
 */
public class Events$Search$ImojiSearchRequest {
            public String query;
        }
