package com.jalvizo.imoji.events;

/**
 * Adds nothing to its parent; only the type separates it from OnFeaturedImojiSearchComplete.
 */
public class Events$OnImojiSearchComplete extends Events$OnSearchComplete {

    }
