package com.calroto.sdk.internal.syncrecon;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * How many objects a sync run inserted, updated and deleted locally.
 */
public class SyncRecon$Results {
    private final AtomicInteger insertCount = new AtomicInteger();
    private final AtomicInteger updateCount = new AtomicInteger();
    private final AtomicInteger deleteCount = new AtomicInteger();

    public SyncRecon$Results() {
    }

    public AtomicInteger getInsertCount() {
        return insertCount;
    }

    public AtomicInteger getUpdateCount() {
        return updateCount;
    }

    public AtomicInteger getDeleteCount() {
        return deleteCount;
    }
}
