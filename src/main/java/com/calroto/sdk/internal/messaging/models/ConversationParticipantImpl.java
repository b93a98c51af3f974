/*
 * A plain holder for one conversation_participants row, filled by row readers or by ModelFactory
 * with just a user id; SyncPersistence.writeParticipants reads it to insert or update the row and
 * writes back the row id and conversation row id.
 */
package com.calroto.sdk.internal.messaging.models;

import java.util.Date;

/**
 * One row of conversation_participants. A participant whose deletedAt is set has left the
 * conversation.
 */
public class ConversationParticipantImpl {

    /**
     * Null until the row is inserted: writeParticipants inserts a participant whose id is null and
     * otherwise only updates its deleted_at column.
     */
    private Long databaseId;
    private Long conversationDatabaseId;
    private Long streamMemberDatabaseId;
    private String userId;
    /**
     * When this is null at insert time, the row's created_at is the current time; the field itself
     * stays null.
     */
    private Date createdAt;
    /**
     * Non-null means the participant has left: ConversationImpl.getParticipants skips such
     * entries, and updateParticipant writes this value to the row.
     */
    private Date deletedAt;
    private Integer seq;
    private Long eventDatabaseId;

    public ConversationParticipantImpl() {
    }

    /**
     * For a participant that is not stored yet, as ModelFactory builds them; every other field
     * stays null.
     */
    public ConversationParticipantImpl(String userId) {
        this.userId = userId;
    }

    public Long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
    }

    public Long getConversationDatabaseId() {
        return conversationDatabaseId;
    }

    public void setConversationDatabaseId(Long conversationDatabaseId) {
        this.conversationDatabaseId = conversationDatabaseId;
    }

    public void setStreamMemberDatabaseId(Long streamMemberDatabaseId) {
        this.streamMemberDatabaseId = streamMemberDatabaseId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public void setEventDatabaseId(Long eventDatabaseId) {
        this.eventDatabaseId = eventDatabaseId;
    }
}
