package com.calroto.sdk.internal.syncrecon;

import com.calroto.sdk.internal.alerters.SyncAlerter;
import com.calroto.sdk.internal.messaging.ChangeableCache;
import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.transport.client.Connection;

/**
 * What one sync run works with: how many outbox changes it sends at most, the user, the
 * connection, the store, the cache its changes are committed in, who hears about it and what runs
 * when it is done (may be null).
 */
public class SyncRecon$Contract {
    final int batchSize;
    final String userId;
    final Connection connection;
    final SyncPersistence persistence;
    final ChangeableCache cache;
    final SyncAlerter alerter;
    final Runnable onDone;

    public SyncRecon$Contract(int batchSize, String userId, Connection connection, SyncPersistence persistence, ChangeableCache cache, SyncAlerter alerter, Runnable onDone) {
        this.batchSize = batchSize;
        this.userId = userId;
        this.connection = connection;
        this.persistence = persistence;
        this.cache = cache;
        this.alerter = alerter;
        this.onDone = onDone;
    }
}
