/*
 * Reply that starts a session: a user, plus imoji groups kept in the order read.
 */
package com.jalvizo.imoji.networking.response;

import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.models.User;

import java.util.LinkedHashMap;

public class StartSessionResponse extends BasicResponse {
    /**
     * Keyed by group id.
     */
    public LinkedHashMap<String, ImojiGroup> groups;
    public User user;
}
