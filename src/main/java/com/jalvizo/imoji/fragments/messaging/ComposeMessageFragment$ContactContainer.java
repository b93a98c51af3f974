package com.jalvizo.imoji.fragments.messaging;

import com.jalvizo.imoji.models.ImojiContact;

import java.io.Serializable;

/**
 * One suggestion row. search() always sets contact, and sets conversation only when a matching
 * conversation is found.
 */
public class ComposeMessageFragment$ContactContainer implements Serializable
{

    public ComposeMessageFragment$ConversationContainer conversation;
    public ImojiContact contact;
}
