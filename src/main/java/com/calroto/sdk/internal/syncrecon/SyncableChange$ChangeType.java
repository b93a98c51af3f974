package com.calroto.sdk.internal.syncrecon;

public enum SyncableChange$ChangeType {
	INSERT(0),
	UPDATE(1),
	DELETE(2);
	/**
	 * A stable integer code, separate from the ordinal.
	 */
	private final int value;

	public static SyncableChange$ChangeType[] copyValues() {
		// Returns a clone, so callers cannot alter the shared array.
		return values().clone();
	}

	private SyncableChange$ChangeType(int value) {
		this.value = value;
	}

	public static SyncableChange$ChangeType fromValue(int value) {
		SyncableChange$ChangeType[] types = copyValues();
		int length = types.length;

		SyncableChange$ChangeType v;
		for (int i = 0; i < length; ++i) {
			v = types[i];
			if (v.value == value) {
				return v;
			}
		}

		// Unknown codes yield null, not an exception.
		v = null;
		return v;
	}
}
