package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

import java.util.List;

/**
 * Told before and after each synchronization with the server, and of its errors.
 */
public interface LayerSyncListener {

    void onBeforeSync(LayerClient client);

    void onAfterSync(LayerClient client);

    void onSyncError(LayerClient client, List<LayerException> exceptions);
}
