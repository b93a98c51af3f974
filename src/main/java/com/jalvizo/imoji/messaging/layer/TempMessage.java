/*
 * Provides a Message that exists only locally, built from a conversation, its parts and a sender
 * id before anything is sent. It always reports itself as unsent and not deleted, and it has no
 * index, no timestamps and no recipient status.
 */
package com.jalvizo.imoji.messaging.layer;

import android.net.Uri;

import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TempMessage extends Message {

    Uri messageId;
    Conversation conversation;
    List<MessagePart> messageParts;
    String sentByUserId;

    public static Message create(Conversation conversation, List<MessagePart> messageParts, String userId) {
        TempMessage message = new TempMessage();
        // Keeps a reference to the caller's list rather than a copy, so later changes to that list
        // show through getMessageParts.
        message.messageParts = messageParts;
        // The id is a random UUID string parsed as a Uri with no scheme. It is unique for each
        // create call, even when two calls pass identical parts.
        message.messageId = Uri.parse(UUID.randomUUID().toString());
        message.conversation = conversation;
        message.sentByUserId = userId;
        return message;
    }

    private TempMessage() {}

    @Override
    public Uri getId() {
        return messageId;
    }

    @Override
    public Integer getIndex() {
        return null;
    }

    @Override
    public Conversation getConversation() {
        return conversation;
    }

    @Override
    public List<MessagePart> getMessageParts() {
        return messageParts;
    }

    @Override
    public boolean isSent() {
        return false;
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public Date getSentAt() {
        return null;
    }

    @Override
    public Date getReceivedAt() {
        return null;
    }

    @Override
    public String getSentByUserId() {
        return sentByUserId;
    }

    @Override
    public Map<String, RecipientStatus> getRecipientStatus() {
        return null;
    }

    @Override
    public RecipientStatus getRecipientStatus(String s) {
        return null;
    }

}
