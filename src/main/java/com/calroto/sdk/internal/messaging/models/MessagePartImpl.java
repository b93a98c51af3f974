/*
 * Carries one message part's MIME type and bytes; the part's own row id is fixed when it is built
 * and is null for parts from ModelFactory, while insertMessage records the owning message's row id
 * here after inserting the part.
 */
package com.calroto.sdk.internal.messaging.models;

import com.calroto.sdk.messaging.MessagePart;

/**
 * A message part as stored in message_parts: MIME type, content and the owning message's row id.
 */
public class MessagePartImpl extends MessagePart {

    private final String mimeType;
    /**
     * The array is kept and returned as given, so changes to it by the caller show through
     * getData.
     */
    private final byte[] data;
    private final Long databaseId;
    private Long messageDatabaseId;

    public MessagePartImpl(String mimeType, byte[] data, Long databaseId) {
        this.mimeType = mimeType;
        this.data = data;
        this.databaseId = databaseId;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    public Long getDatabaseId() {
        return databaseId;
    }

    /**
     * Set by SyncPersistence.insertMessage right after the part's row is written; nothing here
     * reads it back.
     */
    public void setMessageDatabaseId(Long messageDatabaseId) {
        this.messageDatabaseId = messageDatabaseId;
    }
}
