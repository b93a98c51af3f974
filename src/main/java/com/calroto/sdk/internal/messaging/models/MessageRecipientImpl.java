/*
 * A holder for one message_recipient_status row; loaded rows are handed to
 * MessageImpl.setRecipientStatuses, and onHydrated copies each row's status into the message's
 * per-user status map under the row's map key.
 */
package com.calroto.sdk.internal.messaging.models;

import com.calroto.sdk.messaging.Message;

/**
 * One row of message_recipient_status: the state of a message for one user.
 */
public class MessageRecipientImpl {

    private Long databaseId;
    private Long messageDatabaseId;
    private String userId;
    /**
     * SyncPersistence stores this as the enum's ordinal, so reordering Message.RecipientStatus
     * changes what stored numbers mean and which statuses count as unread.
     */
    private Message.RecipientStatus status;
    private Integer seq;

    public MessageRecipientImpl() {
    }

    public void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
    }

    public void setMessageDatabaseId(Long messageDatabaseId) {
        this.messageDatabaseId = messageDatabaseId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Message.RecipientStatus getStatus() {
        return status;
    }

    public void setStatus(Message.RecipientStatus status) {
        this.status = status;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }
}
