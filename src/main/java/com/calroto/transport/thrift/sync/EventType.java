package com.calroto.transport.thrift.sync;

/**
 * Kinds of stream events, with the integer codes stored in the events table.
 */
public enum EventType {
    APPLICATION(1),
    MESSAGE(2),
    MEMBER_ADDED(3),
    MEMBER_REMOVED(4);

    private final int value;

    EventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Null for an unknown code.
     */
    public static EventType findByValue(int value) {
        for (EventType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
