package com.calroto.sdk.internal.syncrecon;

/**
 * One row of synced_changes: a change that came from the server and was applied here. It has the
 * same shape, table and change types as a SyncableChange.
 */
public class SyncedChange extends SyncableChange {
	public SyncedChange() {
	}
}
