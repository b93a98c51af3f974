package com.calroto.sdk.internal.messaging.models;

import android.net.Uri;

import com.calroto.sdk.internal.messaging.Changeable;
import com.calroto.sdk.internal.utils.Metadata;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A conversation row with its participants, metadata, configuration and last message. It is new
 * (no database id) until its first message is sent.
 */
public class ConversationImpl extends Conversation implements Changeable {

    private final Uri id;
    private Long databaseId;
    private Long streamDatabaseId;
    private UUID streamId;
    private Date deletedAt;
    private Integer version;
    private boolean deliveryReceipts = true;
    private List<ConversationParticipantImpl> participants = new ArrayList<ConversationParticipantImpl>();
    private Map<String, Object> metadata = new HashMap<String, Object>();
    private Map<String, String> configuration = new HashMap<String, String>();
    private MessageImpl lastMessage;
    /** The conversation this one was copied from: it learns the database id the copy is stored under. */
    private ConversationImpl original;

    public ConversationImpl(Uri id, Long databaseId) {
        this.id = id;
        this.databaseId = databaseId;
    }

    public ConversationImpl copy() {
        ConversationImpl copy = new ConversationImpl(id, databaseId);
        copy.original = this;
        copy.streamDatabaseId = streamDatabaseId;
        copy.streamId = streamId;
        copy.deletedAt = deletedAt;
        copy.version = version;
        copy.deliveryReceipts = deliveryReceipts;
        copy.participants = new ArrayList<ConversationParticipantImpl>(participants);
        copy.metadata = new HashMap<String, Object>(metadata);
        copy.configuration = new HashMap<String, String>(configuration);
        copy.lastMessage = lastMessage;
        return copy;
    }

    @Override
    public Uri getId() {
        return id;
    }

    public Long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
        if (original != null) {
            original.setDatabaseId(databaseId);
        }
    }

    @Override
    public boolean isNew() {
        return databaseId == null;
    }

    public UUID getUuid() {
        return streamId;
    }

    public void setStreamId(UUID streamId) {
        this.streamId = streamId;
    }

    public Long getStreamDatabaseId() {
        return streamDatabaseId;
    }

    public void setStreamDatabaseId(Long streamDatabaseId) {
        this.streamDatabaseId = streamDatabaseId;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public void setDeliveryReceipts(boolean deliveryReceipts) {
        this.deliveryReceipts = deliveryReceipts;
    }

    @Override
    public boolean isDeleted() {
        return deletedAt != null;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    // participants

    /**
     * User ids of the participants that have not left.
     */
    @Override
    public List<String> getParticipants() {
        List<String> ids = new ArrayList<String>();
        for (ConversationParticipantImpl participant : participants) {
            if (participant.getDeletedAt() == null && !ids.contains(participant.getUserId())) {
                ids.add(participant.getUserId());
            }
        }
        return ids;
    }

    public List<ConversationParticipantImpl> getParticipantImpls() {
        return participants;
    }

    public void setParticipants(List<ConversationParticipantImpl> participants) {
        this.participants = new ArrayList<ConversationParticipantImpl>(participants);
    }

    public void addParticipants(List<ConversationParticipantImpl> additions) {
        for (ConversationParticipantImpl addition : additions) {
            if (!getParticipants().contains(addition.getUserId())) {
                participants.add(addition);
            }
        }
    }

    public void removeParticipants(List<ConversationParticipantImpl> removals) {
        participants.removeAll(removals);
    }

    /**
     * Additions to a stored conversation join the list, so persisting the conversation writes them.
     */
    public void recordAddedParticipants(List<ConversationParticipantImpl> additions) {
        addParticipants(additions);
    }

    /**
     * Removals from a stored conversation stay in the list, marked deleted by the caller, so the
     * rows are kept.
     */
    public void recordRemovedParticipants(List<ConversationParticipantImpl> removals) {
    }

    // metadata

    @Override
    public Map<String, Object> getMetadata() {
        return metadata;
    }

    /**
     * Replaces the metadata (merge false) or merges the given values into it (merge true).
     */
    public void putMetadata(Map<String, Object> metadata, boolean merge) {
        if (!merge) {
            this.metadata = new HashMap<String, Object>();
        }
        if (metadata != null) {
            for (Map.Entry<String, Object> entry : metadata.entrySet()) {
                Metadata.putAtPath(this.metadata, entry.getKey(), entry.getValue());
            }
        }
    }

    public void putMetadataAtKeyPath(String keyPath, String value) {
        Metadata.putAtPath(metadata, keyPath, value);
    }

    public void removeMetadataAtKeyPath(String keyPath) {
        Metadata.putAtPath(metadata, keyPath, null);
    }

    public void setConfiguration(Map<String, String> configuration) {
        this.configuration = configuration == null ? new HashMap<String, String>() : configuration;
    }

    // last message

    @Override
    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(MessageImpl lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Called once the stored collections are loaded: the last message, read without its
     * conversation, is pointed back at this one.
     */
    public void onHydrated() {
        if (lastMessage != null && lastMessage.getConversation() == null) {
            lastMessage.setConversation(this);
        }
    }
}
