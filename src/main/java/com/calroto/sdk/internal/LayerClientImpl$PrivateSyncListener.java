package com.calroto.sdk.internal;

import com.calroto.sdk.listeners.LayerSyncListener;

/**
 * A sync listener the client keeps for itself, apart from the app's.
 */
interface LayerClientImpl$PrivateSyncListener extends LayerSyncListener {
}
