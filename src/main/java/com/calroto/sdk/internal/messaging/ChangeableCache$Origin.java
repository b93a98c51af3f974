package com.calroto.sdk.internal.messaging;

/**
 * Where a change comes from: OUTBOUND changes are made here and go to the server, INBOUND ones
 * came from it.
 */
public enum ChangeableCache$Origin {
    OUTBOUND,
    INBOUND
}
