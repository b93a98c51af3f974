/*
 * Builds the SELECT statements whose raw cursors Load hands to CursorToModel, with one static
 * method per lookup. Each query selects a column list taken from Table, so the column order
 * matches the fixed indices CursorToModel reads. Some queries join a second table through its
 * alias and add its columns at the end. Ids and strings are passed as bound arguments, which
 * rawQuery binds as strings. UUIDs are embedded as literals made by Util.toSqlLiteral, and an int
 * seq is concatenated directly. Each method returns an open cursor that the caller must close.
 */
package com.calroto.sdk.internal.persistence.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calroto.sdk.internal.messaging.models.LocalKeyedValueImpl;
import com.calroto.sdk.internal.messaging.models.RemoteKeyedValueImpl;

import java.util.UUID;

/**
 * Cursors builds the SQL queries whose cursors Load reads.
 */
public class Cursors {
    /**
     * Returns each stream whose deleted_at is NULL, in database id order. deleted_at filters the
     * rows but is not among the selected columns.
     */
    static Cursor queryAllStreams(SQLiteDatabase db) {
        return db.rawQuery("SELECT " + Table.STREAMS.columns
                + " FROM streams"
                + " WHERE deleted_at IS NULL"
                + " ORDER BY database_identifier", null);
    }

    /**
     * Picks the stream that owns the stream_members row with the given rowid, joining on the
     * member's stream_database_identifier. Qualified columns keep every selected name bound to the
     * streams alias. A null memberRowId fails with NullPointerException at toString before any
     * query runs.
     */
    static Cursor queryStreamByMemberRowId(SQLiteDatabase db, Long memberRowId) {
        String sql = "";
        sql = sql
                + "SELECT " + Table.STREAMS.qualifiedColumns
                + " FROM " + Table.STREAMS.aliasedTable
                + ", stream_members WHERE stream_members._ROWID_ = ?"
                + " AND " + Table.STREAMS.alias + ".database_identifier = stream_members.stream_database_identifier";

        return db.rawQuery(sql, new String[]{memberRowId.toString()});
    }

    /**
     * The query is written as a LEFT JOIN, but the WHERE clause needs a non-null
     * conversations.deleted_at. Streams with no conversation row therefore drop out, and only
     * streams of conversations marked deleted come back. A stream linked to several such
     * conversations appears once per conversation.
     */
    static Cursor queryDeletedConversationStreams(SQLiteDatabase db) {
        String sql = "";
        sql = sql
                + "SELECT " + Table.STREAMS.qualifiedColumns
                + " FROM " + Table.STREAMS.aliasedTable
                + " LEFT JOIN conversations"
                + " ON (" + Table.STREAMS.alias + ".database_identifier"
                + " = conversations.stream_database_identifier)"
                + " WHERE conversations.deleted_at IS NOT NULL"
                + " ORDER BY " + Table.STREAMS.alias + ".database_identifier";
        return db.rawQuery(sql, null);
    }

    /**
     * Streams whose stream_id is still NULL, lowest database id first.
     */
    static Cursor queryPendingStreams(SQLiteDatabase db) {
        return db.rawQuery("SELECT " + Table.STREAMS.columns + " FROM streams WHERE stream_id IS NULL"
                + " ORDER BY streams.database_identifier", null);
    }

    /**
     * rawQuery binds arguments only as strings, and stream_id is read back as a blob. The UUID is
     * therefore placed in the statement as a literal from Util.toSqlLiteral instead of being bound
     * to a placeholder.
     */
    static Cursor queryStreamByUuid(SQLiteDatabase db, UUID uuid) {
        String sql = "";
        sql = sql
                + "SELECT " + Table.STREAMS.columns
                + " FROM streams"
                + " WHERE stream_id = " + Util.toSqlLiteral(uuid);

        return db.rawQuery(sql, null);
    }

    static Cursor queryStreamById(SQLiteDatabase db, Long streamDbId) {
        String sql = "";
        sql = sql
                + "SELECT " + Table.STREAMS.columns
                + " FROM streams"
                + " WHERE database_identifier = ?";

        // The id is bound as its decimal string, so 42L goes in as "42". A null id throws
        // NullPointerException here.
        return db.rawQuery(sql, new String[]{streamDbId.toString()});
    }

    /**
     * Returns only member_id, ordered by rowid. Hydrate.hydrateStreams keeps that order when it
     * copies the ids into a LinkedHashSet.
     */
    static Cursor queryStreamMembers(SQLiteDatabase db, Long streamDbId) {
        return db.rawQuery("SELECT " + Table.STREAM_MEMBERS.columns
                        + " FROM stream_members"
                        + " WHERE stream_database_identifier = ?"
                        + " ORDER BY _ROWID_"
                , new String[]{streamDbId.toString()});
    }

    /**
     * Load.getStreamMemberId rejects a result with more than one row.
     */
    static Cursor queryStreamMemberByRowId(SQLiteDatabase db, Long memberRowId) {
        return db.rawQuery("SELECT " + Table.STREAM_MEMBERS.columns
                + " FROM stream_members"
                + " WHERE _ROWID_ = ?", new String[]{memberRowId.toString()});
    }

    /**
     * Events whose seq is NULL, joined to their stream so the stream's stream_id can be appended
     * as the fifteenth column that CursorToModel.toEvents reads. An event whose
     * stream_database_identifier matches no streams row is not returned.
     */
    static Cursor queryUnsyncedEvents(SQLiteDatabase db) {
        return db.rawQuery("SELECT " + Table.EVENTS.qualifiedColumns + ", " + Table.STREAMS.alias + ".stream_id"
                        + " FROM " + Table.EVENTS.aliasedTable + ", " + Table.STREAMS.aliasedTable
                        + " WHERE " + Table.EVENTS.alias + ".stream_database_identifier"
                        + " = " + Table.STREAMS.alias + ".database_identifier"
                        + " AND " + Table.EVENTS.alias + ".seq IS NULL"
                        + " ORDER BY " + Table.EVENTS.alias + ".database_identifier",
                null);
    }

    /**
     * Same shape as queryUnsyncedEvents, but selects the event by its database id instead of by a
     * NULL seq.
     */
    static Cursor queryEventById(SQLiteDatabase db, Long eventDbId) {
        return db.rawQuery("SELECT " + Table.EVENTS.qualifiedColumns + ", " + Table.STREAMS.alias + ".stream_id"
                        + " FROM " + Table.EVENTS.aliasedTable + ", " + Table.STREAMS.aliasedTable
                        + " WHERE " + Table.EVENTS.alias + ".stream_database_identifier"
                        + " = " + Table.STREAMS.alias + ".database_identifier"
                        + " AND " + Table.EVENTS.alias + ".database_identifier = ?",
                new String[]{eventDbId.toString()}
        );
    }

    /**
     * Both the stream UUID literal and seq are concatenated into the SQL. seq is an int, so it
     * contributes only an optional minus sign and digits.
     */
    static Cursor queryEventByStreamAndSeq(SQLiteDatabase db, UUID streamId, int seq) {
        return db.rawQuery("SELECT " + Table.EVENTS.qualifiedColumns + ", " + Table.STREAMS.alias + ".stream_id"
                        + " FROM " + Table.EVENTS.aliasedTable + ", " + Table.STREAMS.aliasedTable
                        + " WHERE " + Table.EVENTS.alias + ".stream_database_identifier"
                        + " = " + Table.STREAMS.alias + ".database_identifier"
                        + " AND " + Table.STREAMS.alias + ".stream_id = " + Util.toSqlLiteral(streamId)
                        + " AND " + Table.EVENTS.alias + ".seq = " + seq,
                null
        );
    }

    /**
     * There is no deleted_at condition, so a value marked deleted is still found by its id.
     */
    static Cursor queryLocalKeyedValueById(SQLiteDatabase db, Long id) {
        return db.rawQuery("SELECT " + Table.LOCAL_KEYED_VALUES.columns
                        + " FROM local_keyed_values"
                        + " WHERE database_identifier = ?"
                , new String[]{id.toString()});
    }

    /**
     * Bind order must match the three placeholders: the object type's string value, the object id,
     * then the key type's integer as text. Rows with deleted_at set are excluded. Results come in
     * database id order, so callers that fold them into a map keep the latest row per key.
     */
    static Cursor queryLocalKeyedValues(SQLiteDatabase db, LocalKeyedValueImpl.ObjectType objectType, Long objectId, LocalKeyedValueImpl.KeyType keyType) {
        return db.rawQuery("SELECT " + Table.LOCAL_KEYED_VALUES.columns
                        + " FROM local_keyed_values"
                        + " WHERE deleted_at IS NULL"
                        + " AND object_type = ?"
                        + " AND object_id = ?"
                        + " AND key_type = ?"
                        + " ORDER BY database_identifier"
                , new String[]{objectType.getValue(), objectId.toString(), Integer.toString(keyType.getValue())});
    }

    static Cursor queryRemoteKeyedValueById(SQLiteDatabase db, Long id) {
        return db.rawQuery("SELECT " + Table.REMOTE_KEYED_VALUES.columns
                        + " FROM remote_keyed_values"
                        + " WHERE database_identifier = ?"
                , new String[]{id.toString()});
    }

    /**
     * Same filter as queryLocalKeyedValues minus the deleted_at condition, so remote values with
     * deleted_at set are returned too.
     */
    static Cursor queryRemoteKeyedValues(SQLiteDatabase db, RemoteKeyedValueImpl.ObjectType objectType, Long objectId, RemoteKeyedValueImpl.KeyType keyType) {
        return db.rawQuery("SELECT " + Table.REMOTE_KEYED_VALUES.columns
                        + " FROM remote_keyed_values"
                        + " WHERE object_type = ?"
                        + " AND object_id = ?"
                        + " AND key_type = ?"
                        + " ORDER BY database_identifier"
                , new String[]{objectType.getValue(), objectId.toString(), Integer.toString(keyType.getValue())});
    }

    /**
     * Rows with no timestamp and key_type 1, sorted by object type, object id and key, so all
     * values of one object come back next to each other.
     */
    static Cursor queryUnsyncedRemoteKeyedValues(SQLiteDatabase db) {
        return db.rawQuery("SELECT " + Table.REMOTE_KEYED_VALUES.columns
                        + " FROM remote_keyed_values"
                        + " WHERE timestamp IS NULL"
                        + " AND key_type = 1"
                        + " ORDER BY object_type, object_id, key"
                , null);
    }

    /**
     * Every syncable_changes row in ascending change_identifier order.
     */
    static Cursor querySyncableChanges(SQLiteDatabase db) {
        return db.rawQuery("SELECT " + Table.SYNCABLE_CHANGES.columns
                + " FROM syncable_changes"
                + " ORDER BY change_identifier", null);
    }

    /**
     * Under SQLite's default binary collation, 'streams' sorts above 'stream_members': after the
     * shared prefix "stream", 's' (0x73) follows '_' (0x5F). With DESC, every streams change
     * therefore comes before any stream_members change, and each group is in change_identifier
     * order.
     */
    static Cursor querySyncedStreamChanges(SQLiteDatabase db) {
        String sql = "SELECT " + Table.SYNCED_CHANGES.columns
                + " FROM synced_changes"
                + " WHERE table_name = 'streams'"
                + " OR table_name = 'stream_members'"
                + " ORDER BY table_name DESC"
                + ", change_identifier";
        return db.rawQuery(sql, null);
    }

    /**
     * Joins each synced change for the events table to its event row, so a change with no matching
     * event row is left out. Rows are ordered by stream, then preceding_seq, client_seq and
     * creator_id, with change_identifier as the last tie-break. In SQLite's ascending order, NULL
     * values sort first.
     */
    static Cursor querySyncedEventChanges(SQLiteDatabase db) {
        String sql = "";
        sql = sql
                + "SELECT " + Table.SYNCED_CHANGES.qualifiedColumns
                + " FROM " + Table.SYNCED_CHANGES.aliasedTable
                + ", events AS e"
                + " WHERE " + Table.SYNCED_CHANGES.alias + ".table_name = 'events'"
                + " AND " + Table.SYNCED_CHANGES.alias + ".row_identifier"
                + " = e.database_identifier"
                + " ORDER BY e.stream_database_identifier, e.preceding_seq, e.client_seq, e.creator_id"
                + ", " + Table.SYNCED_CHANGES.alias + ".change_identifier";

        return db.rawQuery(sql, null);
    }

    /**
     * Synced changes for remote_keyed_values only, in change_identifier order.
     */
    static Cursor querySyncedRemoteKeyedValueChanges(SQLiteDatabase db) {
        return db.rawQuery("SELECT " + Table.SYNCED_CHANGES.columns
                + " FROM synced_changes"
                + " WHERE table_name = 'remote_keyed_values'"
                + " ORDER BY change_identifier"
                , null);
    }

    // Conversations
    static Cursor queryConversationById(SQLiteDatabase db, Long id) {
        return db.rawQuery("SELECT " + Table.CONVERSATIONS.columns
                        + " FROM conversations"
                        + " WHERE conversations.database_identifier = ?"
                , new String[]{id.toString()});
    }

    /**
     * The URI is lower-cased before binding. Under SQLite's default case-sensitive comparison, a
     * row matches only if its object_identifier was stored in lower case.
     */
    static Cursor queryConversationByUri(SQLiteDatabase db, Uri uri) {
        return db.rawQuery("SELECT " + Table.CONVERSATIONS.columns
                        + " FROM conversations"
                        + " WHERE conversations.object_identifier = ?"
                , new String[]{uri.toString().toLowerCase()});
    }

    /**
     * Embeds the UUID as a literal in the same way as queryStreamByUuid, this time against the
     * stream_id column of conversations.
     */
    static Cursor queryConversationByUuid(SQLiteDatabase db, UUID uuid) {
        String sql = "";
        sql = sql
                + "SELECT " + Table.CONVERSATIONS.columns
                + " FROM conversations"
                + " WHERE stream_id = " + Util.toSqlLiteral(uuid);

        return db.rawQuery(sql, null);
    }

    /**
     * Only participants with no deleted_at, ordered by seq with database id as the tie-break.
     * Participants with a NULL seq sort first.
     */
    static Cursor queryConversationParticipants(SQLiteDatabase db, Long conversationId) {
        String sqlSelect = Table.CONVERSATION_PARTICIPANTS.columns;
        String sqlFrom = "conversation_participants";
        String sqlWhere = "conversation_database_identifier = ?"
                + " AND deleted_at IS NULL ";
        String sqlOrderBy = "seq"
                + ", database_identifier";
        String sql = "SELECT " + sqlSelect
                + " FROM " + sqlFrom
                + " WHERE " + sqlWhere
                + " ORDER BY " + sqlOrderBy;
        return db.rawQuery(sql, new String[]{conversationId.toString()});
    }

    static Cursor queryConversationParticipantById(SQLiteDatabase db, Long participantId) {
        return db.rawQuery("SELECT " + Table.CONVERSATION_PARTICIPANTS.columns
                        + " FROM conversation_participants"
                        + " WHERE database_identifier = ?"
                , new String[]{participantId.toString()});
    }

    /**
     * Matches on stream_member_database_identifier, which links a participant to its
     * stream_members row.
     */
    static Cursor queryConversationParticipantByMemberRowId(SQLiteDatabase db, Long memberRowId) {
        return db.rawQuery("SELECT " + Table.CONVERSATION_PARTICIPANTS.columns
                        + " FROM conversation_participants"
                        + " WHERE stream_member_database_identifier = ?"
                , new String[]{memberRowId.toString()});
    }

    /**
     * Two placeholders, bound in order: the conversation id, then the member id as given.
     */
    static Cursor queryConversationParticipantByMemberId(SQLiteDatabase db, Long conversationId, String memberId) {
        return db.rawQuery("SELECT " + Table.CONVERSATION_PARTICIPANTS.columns
                        + " FROM conversation_participants"
                        + " WHERE conversation_database_identifier = ?"
                        + " AND member_id = ?"
                , new String[]{conversationId.toString(), memberId});
    }

    // Gets the last message of a conversation.
    static Cursor queryLastMessage(SQLiteDatabase db, Long id) {
        // message_index IS NULL is 1 for rows without an index, so DESC puts those rows first.
        // After them come the highest index, then the highest database id, and LIMIT 1 keeps a
        // single row. With indices NULL, 7 and 9 the NULL row wins; with only 7 and 9, the row
        // with 9 wins.
        return db.rawQuery("SELECT " + Table.MESSAGES.columns
                        + " FROM messages"
                        + " WHERE messages.conversation_database_identifier = ?"
                        + " ORDER BY message_index IS NULL DESC"
                        + ", message_index DESC"
                        + ", database_identifier DESC"
                        + " LIMIT 1"
                , new String[]{id.toString()});
    }

    /**
     * Lower-cases the URI like queryConversationByUri. Rows come in database id order, and
     * Load.getMessageByUri rejects more than one.
     */
    static Cursor queryMessageByUri(SQLiteDatabase db, Uri messageUri) {
        return db.rawQuery("SELECT " + Table.MESSAGES.columns
                        + " FROM messages"
                        + " WHERE object_identifier = ?"
                        + " ORDER BY database_identifier"
                , new String[]{messageUri.toString().toLowerCase()});
    }

    /**
     * Parts come in ascending database id order, which is the order the message receives them.
     */
    static Cursor queryMessageParts(SQLiteDatabase db, Long messageDatabaseId) {
        return db.rawQuery("SELECT " + Table.MESSAGE_PARTS.columns
                        + " FROM message_parts"
                        + " WHERE message_database_identifier = ?"
                        + " ORDER BY database_identifier ASC"
                , new String[]{messageDatabaseId.toString()});
    }

    /**
     * A single recipient-status row, selected by its own database id.
     */
    static Cursor queryMessageRecipientStatus(SQLiteDatabase db, Long dbMessageRecipientId) {
        return db.rawQuery("SELECT " + Table.MESSAGE_RECIPIENT_STATUS.columns
                        + " FROM message_recipient_status"
                        + " WHERE database_identifier = ?"
                , new String[]{dbMessageRecipientId.toString()});
    }

    /**
     * The inner query selects and groups the recipient rows of the bound message. The outer query
     * joins those groups back to message_recipient_status under the qmrs alias by
     * database_identifier. It returns only the qmrs qualified columns, which keeps the five-column
     * layout that CursorToModel.toMessageRecipientMap reads.
     */
    static Cursor queryGroupedMessageRecipientStatus(SQLiteDatabase db, Long messageId) {
        String sqlSelect = Table.MESSAGE_RECIPIENT_STATUS.qualifiedColumns;
        String sqlFrom = "message_recipient_status";
        String sqlGroupBy = "database_identifier, "
                + "message_database_identifier, "
                + "user_id";

        String sqlSelectMaxStatus = "database_identifier, message_database_identifier, user_id, MAX(status)";
        String sqlWhere = "message_database_identifier = ?";

        String sql = "SELECT " + sqlSelect
                + " FROM " + sqlFrom + " AS qmrs"
                + " INNER JOIN ("
                + "SELECT " + sqlSelectMaxStatus
                + " FROM " + sqlFrom
                + " WHERE " + sqlWhere
                + " GROUP BY " + sqlGroupBy
                + ") AS groupedmrs"
                + " ON qmrs.database_identifier"
                + " = groupedmrs.database_identifier";

        return db.rawQuery(sql, new String[]{messageId.toString()});
    }
}
