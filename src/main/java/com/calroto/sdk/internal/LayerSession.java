/*
 * Built for one signed-in user from the app and Layer user ids. The constructor names the
 * database, opens the store, wraps it in a cache and creates the sync runner, all held in final
 * fields for the session's life. matches tells whether the session belongs to a given pair of ids,
 * and close shuts down sync before closing the store.
 */
package com.calroto.sdk.internal;

import android.content.Context;

import com.calroto.sdk.internal.messaging.ChangeableCache;
import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.sdk.internal.syncrecon.SyncRecon;

import java.util.UUID;

/**
 * One authenticated user's session: its ids, its database (named after the app and Layer user, or
 * in memory), the session cache over it and the sync runner.
 */
public class LayerSession {
    private final UUID appId;
    private final UUID layerUserId;
    private final String userId;
    private final String databasePrefix;
    private final SyncPersistence persistence;
    private final ChangeableCache cache;
    private final SyncRecon syncRecon;

    public LayerSession(Context context, boolean inMemory, boolean persistent, UUID appId, UUID layerUserId, String userId) {
        this.appId = appId;
        this.layerUserId = layerUserId;
        this.userId = userId;
        // For example, appId A and layerUserId L give the prefix calroto-A-L and the file name
        // calroto-A-L.db.
        this.databasePrefix = "calroto-" + appId + "-" + layerUserId;
        // A null name is passed when inMemory is set or persistent is cleared; the prefix is still
        // built either way and returned by getDatabasePrefix.
        this.persistence = new SyncPersistence(context, inMemory || !persistent ? null : databasePrefix + ".db");
        this.cache = new ChangeableCache(persistence);
        this.syncRecon = new SyncRecon();
    }

    public UUID getAppId() {
        return appId;
    }

    public UUID getLayerUserId() {
        return layerUserId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean matches(UUID appId, UUID layerUserId) {
        return this.appId.equals(appId) && this.layerUserId.equals(layerUserId);
    }

    public ChangeableCache getCache() {
        return cache;
    }

    public SyncRecon getSyncRecon() {
        return syncRecon;
    }

    public SyncPersistence getPersistence() {
        return persistence;
    }

    public String getDatabasePrefix() {
        return databasePrefix;
    }

    public void close() {
        syncRecon.stop();
        syncRecon.shutdown();
        persistence.close();
    }
}
