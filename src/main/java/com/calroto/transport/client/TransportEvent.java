/*
 * Holds one event exchanged with the server. poll() in Connection fills it from each pushed item,
 * and postEvents reads it to build a request body. Identity and content fields are public, while
 * optional values sit in boxed private fields where null means unset, as the isSet methods report.
 */
package com.calroto.transport.client;

import com.calroto.transport.thrift.sync.EventType;

import java.util.List;
import java.util.UUID;

/**
 * An event as it travels between the connection and the server: a conversation's message,
 * membership change or (ephemeral) application event such as a typing indicator.
 */
public class TransportEvent {
    public String clientId;
    public String senderId;
    public EventType type;
    public boolean ephemeral;
    public List<String> mimeTypes;

    private UUID conversationId;
    private boolean ephemeralIsSet;
    /**
     * A Byte rather than a byte, so an unset subtype is null. postEvents sends 0 in that case.
     */
    private Byte subtype;
    private List<byte[]> bodies;
    private Integer seq;
    private Integer clientSeq;
    private Long timestamp;

    public UUID getConversationId() {
        return conversationId;
    }

    public void setConversationId(UUID conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Records whether the ephemeral flag was given, separately from the flag itself. poll() sets
     * both together for ephemeral items.
     */
    public void setEphemeralIsSet(boolean value) {
        this.ephemeralIsSet = value;
    }

    public Byte getSubtype() {
        return subtype;
    }

    public void setSubtype(byte subtype) {
        this.subtype = subtype;
    }

    public List<byte[]> getBodies() {
        return bodies;
    }

    public void setBodies(List<byte[]> bodies) {
        this.bodies = bodies;
    }

    public boolean isSetSeq() {
        return seq != null;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public boolean isSetClientSeq() {
        return clientSeq != null;
    }

    public Integer getClientSeq() {
        return clientSeq;
    }

    public void setClientSeq(Integer clientSeq) {
        this.clientSeq = clientSeq;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
