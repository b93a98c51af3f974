package com.calroto.sdk.internal.messaging;

import java.util.List;

/**
 * The changes one committed cache transaction made, in order.
 */
public class ChangeEvent {
    private final List<Change> changes;

    public ChangeEvent(List<Change> changes) {
        this.changes = changes;
    }

    public List<Change> getChanges() {
        return changes;
    }
}
