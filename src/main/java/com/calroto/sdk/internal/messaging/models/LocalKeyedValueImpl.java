package com.calroto.sdk.internal.messaging.models;

import java.util.Date;

/**
 * A key/value attached to a local object (a message or conversation), one row of
 * local_keyed_values. TRANSIENT values travel with a message once and are not synced.
 */
public class LocalKeyedValueImpl {

    public enum ObjectType {
        MESSAGE("message"),
        CONVERSATION("conversation");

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
        SYNCABLE_CONFIGURATION(2),
        TRANSIENT(3);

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

    private Long databaseId;
    private ObjectType objectType;
    private Long objectId;
    private KeyType keyType;
    private String key;
    private String value;
    private Date deletedAt;
    private Long timestamp;

    public LocalKeyedValueImpl() {
    }

    public Long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public void setObjectType(ObjectType objectType) {
        this.objectType = objectType;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public KeyType getKeyType() {
        return keyType;
    }

    public void setKeyType(KeyType keyType) {
        this.keyType = keyType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
