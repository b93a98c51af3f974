package com.calroto.sdk.internal.alerters;

import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.syncrecon.SyncRecon;

import java.util.List;

/**
 * What a sync run asks of and tells the client.
 */
public interface SyncAlerter {
    boolean isConnectedForSync();

    void onConnectRequested();

    void notifyBeforeSync();

    void notifySyncErrors(List<LayerException> exceptions);

    void onSyncResults(SyncRecon.Results results);
}
