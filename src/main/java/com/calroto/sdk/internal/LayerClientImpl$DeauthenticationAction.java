package com.calroto.sdk.internal;

/**
 * What tearing down a session does with the local data.
 */
public enum LayerClientImpl$DeauthenticationAction {
    CLEAR_LOCAL_DATA,
    KEEP_LOCAL_DATA
}
