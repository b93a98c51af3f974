package com.jalvizo.imoji.events;

/**
 * Declares no methods; implementing it adds no behaviour, only the type.
 */
public interface Events$WebSearch {
    }
