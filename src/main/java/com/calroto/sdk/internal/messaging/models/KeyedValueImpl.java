package com.calroto.sdk.internal.messaging.models;

import java.util.Date;

/**
 * A key/value row of local_keyed_values or remote_keyed_values: what it belongs to (object type
 * and row id), its key type, key and value, deletion and sync time. O and K are the table's object
 * and key type enums.
 */
public abstract class KeyedValueImpl<O extends Enum<O>, K extends Enum<K>> {

    private Long databaseId;
    private O objectType;
    private Long objectId;
    private K keyType;
    private String key;
    private String value;
    private Date deletedAt;
    private Long timestamp;

    public Long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
    }

    public void setObjectType(O objectType) {
        this.objectType = objectType;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public K getKeyType() {
        return keyType;
    }

    public void setKeyType(K keyType) {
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
