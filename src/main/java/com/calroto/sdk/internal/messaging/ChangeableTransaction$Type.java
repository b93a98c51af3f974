package com.calroto.sdk.internal.messaging;

/**
 * Who opened a transaction: the public API or a sync run.
 */
public enum ChangeableTransaction$Type {
    API,
    SYNC
}
