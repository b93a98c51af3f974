/*
 * Pairs the client with the list of changes exactly as passed in. Both getters return the same
 * references, so readers share the list with whoever built the event.
 */
package com.calroto.sdk.changes;

import com.calroto.sdk.LayerClient;

import java.util.List;

/**
 * The changes one client applied together, delivered to LayerChangeEventListeners.
 */
public class LayerChangeEvent {

    private final LayerClient client;
    private final List<LayerChange> changes;

    public LayerChangeEvent(LayerClient client, List<LayerChange> changes) {
        this.client = client;
        this.changes = changes;
    }

    public LayerClient getClient() {
        return client;
    }

    public List<LayerChange> getChanges() {
        return changes;
    }
}
