package com.jalvizo.imoji.events;

/**
 * Has no fields; only its type tells receivers what happened.
 */
public class Events$OnLogout {
    }
