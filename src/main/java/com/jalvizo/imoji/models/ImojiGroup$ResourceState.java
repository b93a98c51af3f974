package com.jalvizo.imoji.models;

/**
 * Order is set by transitionToNextState; SYNCED is final.
 */
public interface ImojiGroup$ResourceState {

    public static final String NEW_PENDING_SYNC = "NEW_PENDING_SYNC";
    public static final String NEW_SYNCING = "NEW_SYNCING";
    public static final String PENDING_SYNC = "PENDING_SYNC";
    public static final String SYNCED = "SYNCED";
    public static final String SYNCING = "SYNCING";

}
