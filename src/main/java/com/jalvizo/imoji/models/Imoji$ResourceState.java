package com.jalvizo.imoji.models;

/**
 * Only NEW_PENDING_NOTIF is assigned here, by the tags constructor; Imoji has no transition
 * method.
 */
public interface Imoji$ResourceState {

    public static final String NEW_PENDING_NOTIF = "NEW_PENDING_NOTIF";
    public static final String PENDING_UPLOAD = "PENDING_UPLOAD";
    public static final String SYNC_INFO = "SYNC_INFO";
    public static final String SYNCED = "SYNCED";
    public static final String SYNCING_INFO = "SYNCING_INFO";
    public static final String UPLOADING = "UPLOADING";
    public static final String NOTIFYING = "NOTIFYING";
    public static final String PENDING_ACK = "PENDING_ACK";
    public static final String ACKING = "ACKING";
}
