/*
 * Holds, for each persisted table, its name, a short alias and two comma-separated column lists,
 * bare and alias-qualified, that Cursors pastes into SELECT statements. The order of names in a
 * list is the order of columns in the resulting cursor, which CursorToModel reads by fixed index.
 * Inserting, removing or reordering a column here must therefore be matched there. The two lists
 * of a constant must name the same columns in the same order, because queries pick one or the
 * other depending on whether they join.
 */
package com.calroto.sdk.internal.persistence.sync;

/**
 * Table give the core metadata needed to query data from a sqlite database.  Specifically,
 * it documents the table name, alias, column names, and qualified column names.
 */
enum Table {
    /**
     * Eight columns, read at indices 0 to 7 by CursorToModel.toConversationParticipants. member_id
     * at index 3 becomes the participant's user id.
     */
    CONVERSATION_PARTICIPANTS("conversation_participants", "qcp",
            "database_identifier, "
                    + "conversation_database_identifier, "
                    + "stream_member_database_identifier, "
                    + "member_id, "
                    + "created_at, "
                    + "deleted_at, "
                    + "seq, "
                    + "event_database_identifier",
            "qcp.database_identifier, "
                    + "qcp.conversation_database_identifier, "
                    + "qcp.stream_member_database_identifier, "
                    + "qcp.member_id, "
                    + "qcp.created_at, "
                    + "qcp.deleted_at, "
                    + "qcp.seq, "
                    + "qcp.event_database_identifier"),

    /**
     * Six columns for CursorToModel.toConversations. database_identifier and object_identifier, at
     * 0 and 1, are read without NULL checks.
     */
    CONVERSATIONS("conversations", "qc",
            "database_identifier, "
                    + "object_identifier, "
                    + "stream_database_identifier, "
                    + "stream_id, "
                    + "deleted_at, "
                    + "version",
            "qc.database_identifier, "
                    + "qc.object_identifier, "
                    + "qc.stream_database_identifier, "
                    + "qc.stream_id, "
                    + "qc.deleted_at, "
                    + "qc.version"),

    /**
     * Four columns that pair a content part id with its event, a type and a value.
     */
    EVENT_CONTENT_PARTS("event_content_parts", "qecp",
            "event_content_part_id, "
                    + "event_database_identifier, "
                    + "type, "
                    + "value",
            "qecp.event_content_part_id, "
                    + "qecp.event_database_identifier, "
                    + "qecp.type, "
                    + "qecp.value"),

    /**
     * Fourteen columns, read at indices 0 to 13 by CursorToModel.toEvents. The event queries in
     * Cursors append the stream's stream_id after these as index 14, so adding a column here also
     * shifts that appended index.
     */
    EVENTS("events", "qe",
            "database_identifier, "
                    + "type, "
                    + "creator_id, "
                    + "seq, "
                    + "timestamp, "
                    + "preceding_seq, "
                    + "client_seq, "
                    + "subtype, "
                    + "external_content_id, "
                    + "member_id, "
                    + "target_seq, "
                    + "stream_database_identifier, "
                    + "version, "
                    + "client_id",
            "qe.database_identifier, "
                    + "qe.type, "
                    + "qe.creator_id, "
                    + "qe.seq, "
                    + "qe.timestamp, "
                    + "qe.preceding_seq, "
                    + "qe.client_seq, "
                    + "qe.subtype, "
                    + "qe.external_content_id, "
                    + "qe.member_id, "
                    + "qe.target_seq, "
                    + "qe.stream_database_identifier, "
                    + "qe.version, "
                    + "qe.client_id"),

    /**
     * Eight columns, read by toLocalKeyedValues: object_type as text, key_type as an integer, and
     * deleted_at and timestamp as longs.
     */
    LOCAL_KEYED_VALUES("local_keyed_values", "qlkv",
            "database_identifier, "
                    + "object_type, "
                    + "object_id, "
                    + "key_type, "
                    + "key, "
                    + "value, "
                    + "deleted_at, "
                    + "timestamp",
            "qlkv.database_identifier, "
                    + "qlkv.object_type, "
                    + "qlkv.object_id, "
                    + "qlkv.key_type, "
                    + "qlkv.key, "
                    + "qlkv.value, "
                    + "qlkv.deleted_at, "
                    + "qlkv.timestamp"),

    /**
     * Four columns. mime_type and content at 1 and 2 go straight into the MessagePartImpl
     * constructor.
     */
    MESSAGE_PARTS("message_parts", "qmp",
            "database_identifier, "
                    + "mime_type, "
                    + "content, "
                    + "message_database_identifier",
            "qmp.database_identifier, "
                    + "qmp.mime_type, "
                    + "qmp.content, "
                    + "qmp.message_database_identifier"),

    /**
     * Five columns for toMessageRecipientMap. status at index 3 is an ordinal into
     * Message.RecipientStatus.
     */
    MESSAGE_RECIPIENT_STATUS("message_recipient_status", "qmrs",
            "database_identifier, "
                    + "message_database_identifier, "
                    + "user_id, "
                    + "status, "
                    + "seq",
            "qmrs.database_identifier, "
                    + "qmrs.message_database_identifier, "
                    + "qmrs.user_id, "
                    + "qmrs.status, "
                    + "qmrs.seq"),

    /**
     * Eleven columns for toMessages. message_index is last, at index 10, where NULL becomes
     * Integer.MAX_VALUE.
     */
    MESSAGES("messages", "qm",
            "database_identifier, "
                    + "object_identifier, "
                    + "sent_at, "
                    + "received_at, "
                    + "deleted_at, "
                    + "user_id, "
                    + "seq, "
                    + "conversation_database_identifier, "
                    + "event_database_identifier, "
                    + "version, "
                    + "message_index",
            "qm.database_identifier, "
                    + "qm.object_identifier, "
                    + "qm.sent_at, "
                    + "qm.received_at, "
                    + "qm.deleted_at, "
                    + "qm.user_id, "
                    + "qm.seq, "
                    + "qm.conversation_database_identifier, "
                    + "qm.event_database_identifier, "
                    + "qm.version, "
                    + "qm.message_index"),

    /**
     * Same eight-column layout as LOCAL_KEYED_VALUES, read by toRemoteKeyedValues.
     */
    REMOTE_KEYED_VALUES("remote_keyed_values", "qrkv",
            "database_identifier, "
                    + "object_type, "
                    + "object_id, "
                    + "key_type, "
                    + "key, "
                    + "value, "
                    + "deleted_at, "
                    + "timestamp",
            "qrkv.database_identifier, "
                    + "qrkv.object_type, "
                    + "qrkv.object_id, "
                    + "qrkv.key_type, "
                    + "qrkv.key, "
                    + "qrkv.value, "
                    + "qrkv.deleted_at, "
                    + "qrkv.timestamp"),

    /**
     * A single version column.
     */
    SCHEMA_MIGRATIONS("schema_migrations", "qscm", "version", "qscm.version"),

    /**
     * Only member_id, so a stream_members query yields one-column rows that
     * CursorToModel.toStringList reads from index 0.
     */
    STREAM_MEMBERS("stream_members", "qsm", "member_id", "qsm.member_id"),

    /**
     * Seven columns for toStreams, with stream_id at index 1 read as a blob. deleted_at is not
     * listed, although queryAllStreams filters on it.
     */
    STREAMS("streams", "qs",
            "database_identifier, "
                    + "stream_id, "
                    + "seq, "
                    + "client_id, "
                    + "min_synced_seq, "
                    + "max_synced_seq, "
                    + "metadata_timestamp",
            "qs.database_identifier, "
                    + "qs.stream_id, "
                    + "qs.seq, "
                    + "qs.client_id, "
                    + "qs.min_synced_seq, "
                    + "qs.max_synced_seq, "
                    + "qs.metadata_timestamp"),

    /**
     * Four change columns read by toSyncableChanges: table_name as text and change_type as an
     * integer.
     */
    SYNCABLE_CHANGES("syncable_changes", "qsbc",
            "change_identifier, "
                    + "table_name, "
                    + "row_identifier, "
                    + "change_type",
            "qsbc.change_identifier, "
                    + "qsbc.table_name, "
                    + "qsbc.row_identifier, "
                    + "qsbc.change_type"),

    /**
     * Same four-column layout as SYNCABLE_CHANGES, read by toSyncedChanges.
     * querySyncedEventChanges uses the qualified list because it joins events.
     */
    SYNCED_CHANGES("synced_changes", "qsdc",
            "change_identifier, "
                    + "table_name, "
                    + "row_identifier, "
                    + "change_type",
            "qsdc.change_identifier, "
                    + "qsdc.table_name, "
                    + "qsdc.row_identifier, "
                    + "qsdc.change_type");

    public final String tableName;
    public final String alias;
    /**
     * Bare column names, for queries over one table.
     */
    public final String columns;
    /**
     * Alias-prefixed names, for queries that join another table with overlapping column names.
     */
    public final String qualifiedColumns;
    /**
     * The table name followed by AS and the alias, for FROM clauses that then refer to the alias.
     */
    public final String aliasedTable;

    Table(String table, String alias, String columns, String qualifiedColumns) {
        this.tableName = table;
        this.alias = alias;
        this.columns = columns;
        this.qualifiedColumns = qualifiedColumns;
        // Derived from the table name and alias, so STREAMS gets "streams AS qs". The alias prefix
        // inside qualifiedColumns is written by hand and is not checked against alias.
        this.aliasedTable = table + " AS " + alias;
    }
}
