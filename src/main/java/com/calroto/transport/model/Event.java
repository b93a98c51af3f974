/*
 * A plain holder for one stream event, with its row ids and sync positions. Public fields carry
 * the type, creator, member, client id, transient values and content parts. The numeric positions
 * are boxed private fields that read null until set.
 */
package com.calroto.transport.model;

import com.calroto.transport.thrift.sync.EventType;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A stream event as stored in the events table (seq null = not yet synced), with its content parts
 * and the transient values that travel with it but are not stored by the server.
 */
public class Event {
    public EventType type;
    public String creatorId;
    public String memberId;
    public String clientId;
    public Map<String, ByteBuffer> transientValues;
    public List<String> mimeTypes;
    public List<byte[]> bodies;

    private Long databaseId;
    private Integer seq;
    private Long timestamp;
    private Integer precedingSeq;
    private Integer clientSeq;
    private Byte subtype;
    private byte[] externalContentId;
    private Integer targetSeq;
    private Long streamDatabaseId;
    private Integer version;
    private UUID streamId;

    public Long getDatabaseId() {
        return databaseId;
    }

    /**
     * databaseId and streamDatabaseId take boxed values, so unlike the other setters they can be
     * reset to null.
     */
    public void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
    }

    public Integer getSeq() {
        return seq;
    }

    /**
     * This setter, like the other int-, long- and byte-taking ones, boxes its argument. It can
     * fill a value but never clear it, so a null from the matching getter means the value was
     * never set on this object.
     */
    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPrecedingSeq(int precedingSeq) {
        this.precedingSeq = precedingSeq;
    }

    public Integer getClientSeq() {
        return clientSeq;
    }

    public void setClientSeq(int clientSeq) {
        this.clientSeq = clientSeq;
    }

    /**
     * A Byte rather than a byte, so an absent subtype reads as null instead of 0.
     */
    public Byte getSubtype() {
        return subtype;
    }

    public void setSubtype(byte subtype) {
        this.subtype = subtype;
    }

    public void setExternalContentId(byte[] externalContentId) {
        this.externalContentId = externalContentId;
    }

    public void setTargetSeq(int targetSeq) {
        this.targetSeq = targetSeq;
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

    public void setVersion(int version) {
        this.version = version;
    }

    public UUID getStreamId() {
        return streamId;
    }

    public void setStreamId(UUID streamId) {
        this.streamId = streamId;
    }
}
