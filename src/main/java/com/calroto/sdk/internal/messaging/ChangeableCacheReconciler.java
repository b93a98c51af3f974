package com.calroto.sdk.internal.messaging;

import java.util.List;

/**
 * Carries the changes a sync committed in its base cache over to the session cache: each changed
 * object is read again from the store into the session cache, and the session cache reports the
 * changes to its listeners.
 */
public class ChangeableCacheReconciler {
    private final ChangeableCache target;

    public ChangeableCacheReconciler(ChangeableCache target) {
        this.target = target;
    }

    public void reconcile(ChangeEvent event) {
        List<Change> changes = event.getChanges();
        if (changes.isEmpty()) {
            return;
        }
        ChangeableTransaction tx = target.beginTransaction(ChangeableTransaction.Type.SYNC);
        for (Change change : changes) {
            Changeable fresh = target.reload(change.getObject());
            if (fresh != null) {
                tx.record(change.getType(), fresh);
            }
        }
        target.commit(tx, true);
    }
}
