package com.calroto.sdk.internal.messaging.models;

/**
 * A key/value of a server stream (metadata or configuration), one row of
 * remote_keyed_values. A null timestamp means the value is not yet synced.
 */
public class RemoteKeyedValueImpl extends KeyedValueImpl<RemoteKeyedValueImpl.ObjectType, RemoteKeyedValueImpl.KeyType> {

    public enum ObjectType {
        STREAM("stream");

        private final String value;

        ObjectType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public static ObjectType fromValue(String value) {
            for (ObjectType type : values()) {
                if (type.value.equals(value)) return type;
            }
            throw new IllegalArgumentException("Unknown object type: " + value);
        }
    }

    public enum KeyType {
        SYNCABLE_METADATA(1),
        SYNCABLE_CONFIGURATION(2);

        private final int value;

        KeyType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static KeyType fromValue(int value) {
            for (KeyType type : values()) {
                if (type.value == value) return type;
            }
            throw new IllegalArgumentException("Unknown key type: " + value);
        }
    }

    public RemoteKeyedValueImpl() {
    }

    /**
     * The row id of the stream the value belongs to.
     */
    public Long getStreamId() {
        return getObjectId();
    }
}
