package com.jalvizo.imoji.events;

/**
 * Has no constructor, so query stays null until assigned.
 */
public class Events$MessagingKeyboardEvent$ExitSearhcMode {
            public String query;
        }
