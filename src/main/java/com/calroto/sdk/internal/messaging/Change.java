package com.calroto.sdk.internal.messaging;

import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.messaging.LayerObject;

/**
 * One change a cache transaction made to a conversation or message.
 */
public class Change {
    private final LayerChange.Type type;
    private final Changeable object;

    public Change(LayerChange.Type type, Changeable object) {
        this.type = type;
        this.object = object;
    }

    public LayerChange.Type getType() {
        return type;
    }

    public Changeable getObject() {
        return object;
    }

    /**
     * The public form of the change; null for an object the app cannot see.
     */
    public LayerChange toLayerChange() {
        if (!(object instanceof LayerObject)) {
            return null;
        }
        return new LayerChange(type, (LayerObject) object);
    }
}
