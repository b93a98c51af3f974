package com.jalvizo.imoji.events;

/**
 * Has no fields; only its type tells receivers what is requested.
 */
public class Events$Profile$RefreshAvatarRequest {
        }
