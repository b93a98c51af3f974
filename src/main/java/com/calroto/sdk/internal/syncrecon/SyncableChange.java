/*
 * Holds one pending local change as a plain bean: the synced table, the row, whether it was
 * inserted, updated or deleted, and the change's own id. ChangeType carries an integer code and
 * Table its SQL table name, and each maps a raw value back to a constant, giving null when none
 * matches.
 */
package com.calroto.sdk.internal.syncrecon;

/**
 * One row of syncable_changes: a local write (insert, update or delete of a row in the named table)
 * the server has not yet been told about.
 */
public class SyncableChange {
	public enum ChangeType {
		INSERT(0),
		UPDATE(1),
		DELETE(2);
		private final int value;

		public static ChangeType[] copyValues() {
			return values().clone();
		}

		private ChangeType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Scans constants in declaration order; 1 gives UPDATE, while 3 or -1 gives null, so
		 * callers must check for null.
		 */
		public static ChangeType fromValue(int value) {
			ChangeType[] types = copyValues();
			int length = types.length;

			ChangeType v;
			for (int i = 0; i < length; ++i) {
				v = types[i];
				if (v.value == value) {
					return v;
				}
			}

			v = null;
			return v;
		}
	}

	/**
	 * The tables whose rows are synced.
	 */
	public enum Table {
		CONVERSATIONS("conversations"),
		MESSAGES("messages"),
		STREAMS("streams"),
		STREAM_MEMBERS("stream_members"),
		EVENTS("events"),
		REMOTE_KEYED_VALUES("remote_keyed_values");

		private final String tableName;

		Table(String tableName) {
			this.tableName = tableName;
		}

		public String getTableName() {
			return tableName;
		}

		/**
		 * Matches by exact, case-sensitive equals: "Messages" or a null name both give null.
		 */
		public static Table fromTableName(String name) {
			for (Table t : values()) {
				if (t.tableName.equals(name)) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * Boxed fields stay null until their setter runs.
	 */
	private Long changeIdentifier;
	private Table table;
	private Long rowIdentifier;
	private ChangeType changeType;

	public SyncableChange() {
	}

	public Long getChangeIdentifier() {
		return changeIdentifier;
	}

	public void setChangeIdentifier(Long changeIdentifier) {
		this.changeIdentifier = changeIdentifier;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public Long getRowIdentifier() {
		return rowIdentifier;
	}

	public void setRowIdentifier(Long rowIdentifier) {
		this.rowIdentifier = rowIdentifier;
	}

	public ChangeType getChangeType() {
		return changeType;
	}

	public void setChangeType(ChangeType changeType) {
		this.changeType = changeType;
	}
}
