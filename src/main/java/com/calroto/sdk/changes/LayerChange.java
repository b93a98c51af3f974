package com.calroto.sdk.changes;

import com.calroto.sdk.messaging.LayerObject;

/**
 * One change to a conversation or message: what kind of change and the object as it now stands.
 */
public class LayerChange {

    public enum Type {
        INSERT,
        UPDATE,
        DELETE
    }

    private final Type changeType;
    private final LayerObject object;

    public LayerChange(Type changeType, LayerObject object) {
        this.changeType = changeType;
        this.object = object;
    }

    public Type getChangeType() {
        return changeType;
    }

    public LayerObject getObject() {
        return object;
    }
}
