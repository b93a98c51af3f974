package com.jalvizo.imoji.events;

/**
 * Declares no members, so instances carry no state at all.
 */
public class Events$ImojiSendHit {
    }
