package com.jalvizo.imoji.fragments.messaging;

import com.calroto.sdk.messaging.Conversation;

import java.io.Serializable;
import java.util.Map;

/**
 * participantNames maps user id to display name and supplies the row title.
 */
public class ComposeMessageFragment$ConversationContainer implements Serializable
{

    public Conversation conversation;
    public Map<String, String> participantNames;
}
