/*
 * Conversations are compared by id: equals and hashCode both use getId(), so two instances with
 * the same id are equal. Both factory methods hand off to MessagingFactory, and the one-argument
 * form passes default ConversationOptions.
 */
package com.calroto.sdk.messaging;

import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * A conversation between participants (user ids). A new instance lives in memory only until its
 * first message is sent.
 */
public abstract class Conversation extends LayerObject {

    public static Conversation newInstance(List<String> participants) {
        return newInstance(new ConversationOptions(), participants);
    }

    public static Conversation newInstance(ConversationOptions options, List<String> participants) {
        return MessagingFactory.get().newConversation(options, participants);
    }

    public abstract Uri getId();

    public abstract List<String> getParticipants();

    public abstract Map<String, Object> getMetadata();

    public abstract Message getLastMessage();

    public abstract boolean isDeleted();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Conversation)) return false;
        Uri id = getId();
        // If this id is null, the result is false unless both references are the same object.
        return id != null && id.equals(((Conversation) o).getId());
    }

    @Override
    public int hashCode() {
        Uri id = getId();
        // A null id hashes to 0, which keeps hashCode consistent with equals.
        return id == null ? 0 : id.hashCode();
    }
}
