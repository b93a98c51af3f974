package com.jalvizo.imoji.events;

/**
 * Declares no members, so it only ever has the default constructor.
 */
public class Events {
}
