package com.calroto.sdk.messaging;

import java.util.List;

/**
 * Makes the client-side objects behind Conversation.newInstance, Message.newInstance and
 * MessagePart.newInstance. The client implementation installs its factory with set(); until then
 * no objects can be made.
 */
public abstract class MessagingFactory {

    private static volatile MessagingFactory instance;

    public static void set(MessagingFactory factory) {
        instance = factory;
    }

    static MessagingFactory get() {
        if (instance == null) {
            throw new IllegalStateException("No messaging client has been created");
        }
        return instance;
    }

    public abstract Conversation newConversation(ConversationOptions options, List<String> participants);

    public abstract Message newMessage(Conversation conversation, List<MessagePart> parts);

    public abstract MessagePart newMessagePart(String mimeType, byte[] data);
}
