/*
 * Builds unsaved conversations, messages and parts for the public factory calls. Each conversation
 * or message gets a fresh random URI and a null database id, so it reports isNew until
 * SyncPersistence inserts it.
 */
package com.calroto.sdk.internal.messaging.models;

import android.net.Uri;

import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.ConversationOptions;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.messaging.MessagingFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Makes the new, unsaved models behind Conversation/Message/MessagePart.newInstance. Ids are
 * fresh URIs; database ids come when the objects are stored.
 */
public class ModelFactory extends MessagingFactory {

    static Uri newUri(String kind) {
        return Uri.parse("layer:///" + kind + "/" + UUID.randomUUID());
    }

    @Override
    public Conversation newConversation(ConversationOptions options, List<String> participants) {
        ConversationImpl conversation = new ConversationImpl(newUri("conversations"), null);
        conversation.setDeliveryReceipts(options.getDeliveryReceipts());
        List<ConversationParticipantImpl> impls = new ArrayList<ConversationParticipantImpl>();
        for (String participant : participants) {
            impls.add(new ConversationParticipantImpl(participant));
        }
        // Goes through addParticipants, so a user id given twice, as in ["a", "a"], yields one
        // participant.
        conversation.addParticipants(impls);
        return conversation;
    }

    @Override
    public Message newMessage(Conversation conversation, List<MessagePart> parts) {
        MessageImpl message = new MessageImpl(newUri("messages"), null);
        // The cast throws ClassCastException for any Conversation not built as a ConversationImpl,
        // and a conversation that is still new leaves the message without a conversation row id.
        message.setConversation((ConversationImpl) conversation);
        message.setParts(parts);
        return message;
    }

    @Override
    public MessagePart newMessagePart(String mimeType, byte[] data) {
        // The null row id is final, so this part never gets one of its own.
        return new MessagePartImpl(mimeType, data, null);
    }
}
