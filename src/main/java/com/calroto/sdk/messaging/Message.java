package com.calroto.sdk.messaging;

import android.net.Uri;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A message in a conversation, made of parts. Subclasses supply every getter.
 */
public abstract class Message extends LayerObject {

    /**
     * Per-recipient state of a message. The order is stored as an ordinal and compared, so it
     * runs from least to most advanced.
     */
    public enum RecipientStatus {
        PENDING,
        SENT,
        DELIVERED,
        READ
    }

    /**
     * Metadata keys that are read by the push service rather than synced with the message.
     */
    public enum ReservedMetadataKeys {
        PushNotificationAlertMessageKey("layer-push-message"),
        PushNotificationSoundNameKey("layer-push-sound");

        private final String key;

        ReservedMetadataKeys(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    public Message() {
    }

    public static Message newInstance(Conversation conversation, List<MessagePart> parts) {
        return MessagingFactory.get().newMessage(conversation, parts);
    }

    public abstract Uri getId();

    public abstract Integer getIndex();

    public abstract Conversation getConversation();

    public abstract List<MessagePart> getMessageParts();

    public abstract boolean isSent();

    public abstract boolean isDeleted();

    public abstract Date getSentAt();

    public abstract Date getReceivedAt();

    public abstract String getSentByUserId();

    public abstract Map<String, RecipientStatus> getRecipientStatus();

    public abstract RecipientStatus getRecipientStatus(String userId);
}
