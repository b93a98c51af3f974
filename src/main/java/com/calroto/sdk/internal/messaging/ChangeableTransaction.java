package com.calroto.sdk.internal.messaging;

import com.calroto.sdk.changes.LayerChange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the changes made between beginTransaction and commit, one per object: an insert or
 * delete outranks an update of the same object.
 */
public class ChangeableTransaction {
    private final Type type;
    private final Map<Object, Change> changes = new LinkedHashMap<Object, Change>();

    public ChangeableTransaction(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * The object is about to change: it is reported as updated unless it already has a change.
     */
    public synchronized void track(Changeable object) {
        record(LayerChange.Type.UPDATE, object);
    }

    public synchronized void record(LayerChange.Type changeType, Changeable object) {
        Object key = object.getId();
        Change existing = changes.get(key);
        if (existing == null || changeType != LayerChange.Type.UPDATE) {
            changes.put(key, new Change(existing != null && existing.getType() == LayerChange.Type.INSERT && changeType != LayerChange.Type.DELETE
                    ? LayerChange.Type.INSERT : changeType, object));
        } else {
            changes.put(key, new Change(existing.getType(), object));
        }
    }

    public synchronized List<Change> getChanges() {
        return new ArrayList<Change>(changes.values());
    }

    /**
     * Who opened a transaction: the public API or a sync run.
     */
    public static enum Type {
        API,
        SYNC
    }
}
