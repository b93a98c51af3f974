package com.jalvizo.imoji.events;

/**
 * Adds nothing to its parent; only the type separates it from OnImojiSearchComplete.
 */
public class Events$OnFeaturedImojiSearchComplete extends Events$OnSearchComplete {
    }
