/*
 * Opens one SQLite database per instance lazily, creating the full schema on first use, and stores
 * and reads conversations, participants, messages, parts, recipient statuses, keyed values, server
 * events and the sync cursor. Each composite write runs inside one database transaction, so its
 * rows and any outbox entry land together or not at all. Writes with outbound set also add a
 * syncable_changes row; getSyncableChanges lists them and markSynced removes each once sent.
 * Public writers and close are synchronized on this object, and message and conversation deletes
 * cascade by hand over the child tables.
 */
package com.calroto.sdk.internal.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.calroto.sdk.internal.messaging.models.ConversationImpl;
import com.calroto.sdk.internal.messaging.models.ConversationParticipantImpl;
import com.calroto.sdk.internal.messaging.models.LocalKeyedValueImpl;
import com.calroto.sdk.internal.messaging.models.MessageImpl;
import com.calroto.sdk.internal.messaging.models.MessagePartImpl;
import com.calroto.sdk.internal.persistence.sync.Helper;
import com.calroto.sdk.internal.persistence.sync.Load;
import com.calroto.sdk.internal.syncrecon.Reindexer;
import com.calroto.sdk.internal.syncrecon.SyncableChange;
import com.calroto.sdk.internal.utils.Metadata;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.transport.client.TransportEvent;
import com.calroto.transport.util.Identifiers;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The session's SQLite store. The schema is the one the read side (persistence.sync: Table,
 * Cursors, CursorToModel) reads; this class adds the writes, the counts and lists Load lacks, and
 * the outbox: every local write of a conversation or message also adds a syncable_changes row that
 * the next sync sends to the server. All values go in as bound parameters.
 */
public class SyncPersistence implements Reindexer.Persistence {
    /**
     * Passed to SQLiteOpenHelper and written to schema_migrations when the schema is created.
     */
    static final int VERSION = 1;

    /**
     * Run in this order by onCreate on a fresh database; the indexes cover the per-conversation
     * message ordering, participant lookup, recipient lookup and keyed value lookup by object and
     * key type.
     */
    static final String[] SCHEMA = {
            "CREATE TABLE conversations (database_identifier INTEGER PRIMARY KEY AUTOINCREMENT, object_identifier TEXT UNIQUE NOT NULL,"
                    + " stream_database_identifier INTEGER, stream_id BLOB, deleted_at INTEGER, version INTEGER)",
            "CREATE TABLE conversation_participants (database_identifier INTEGER PRIMARY KEY AUTOINCREMENT, conversation_database_identifier INTEGER NOT NULL,"
                    + " stream_member_database_identifier INTEGER, member_id TEXT NOT NULL, created_at INTEGER, deleted_at INTEGER, seq INTEGER, event_database_identifier INTEGER)",
            "CREATE TABLE messages (database_identifier INTEGER PRIMARY KEY AUTOINCREMENT, object_identifier TEXT UNIQUE NOT NULL, sent_at INTEGER,"
                    + " received_at INTEGER, deleted_at INTEGER, user_id TEXT, seq INTEGER, conversation_database_identifier INTEGER NOT NULL,"
                    + " event_database_identifier INTEGER, version INTEGER, message_index INTEGER)",
            "CREATE TABLE message_parts (database_identifier INTEGER PRIMARY KEY AUTOINCREMENT, mime_type TEXT, content BLOB, message_database_identifier INTEGER NOT NULL)",
            "CREATE TABLE message_recipient_status (database_identifier INTEGER PRIMARY KEY AUTOINCREMENT, message_database_identifier INTEGER NOT NULL,"
                    + " user_id TEXT NOT NULL, status INTEGER NOT NULL, seq INTEGER)",
            "CREATE TABLE local_keyed_values (database_identifier INTEGER PRIMARY KEY AUTOINCREMENT, object_type TEXT NOT NULL, object_id INTEGER NOT NULL,"
                    + " key_type INTEGER NOT NULL, key TEXT NOT NULL, value TEXT, deleted_at INTEGER, timestamp INTEGER)",
            "CREATE TABLE remote_keyed_values (database_identifier INTEGER PRIMARY KEY AUTOINCREMENT, object_type TEXT NOT NULL, object_id INTEGER NOT NULL,"
                    + " key_type INTEGER NOT NULL, key TEXT NOT NULL, value TEXT, deleted_at INTEGER, timestamp INTEGER)",
            "CREATE TABLE streams (database_identifier INTEGER PRIMARY KEY AUTOINCREMENT, stream_id BLOB, seq INTEGER, client_id TEXT,"
                    + " min_synced_seq INTEGER, max_synced_seq INTEGER, metadata_timestamp INTEGER, deleted_at INTEGER)",
            "CREATE TABLE stream_members (stream_database_identifier INTEGER NOT NULL, member_id TEXT NOT NULL)",
            "CREATE TABLE events (database_identifier INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, creator_id TEXT, seq INTEGER, timestamp INTEGER,"
                    + " preceding_seq INTEGER, client_seq INTEGER, subtype INTEGER, external_content_id BLOB, member_id TEXT, target_seq INTEGER,"
                    + " stream_database_identifier INTEGER, version INTEGER, client_id TEXT)",
            "CREATE TABLE event_content_parts (event_content_part_id INTEGER PRIMARY KEY AUTOINCREMENT, event_database_identifier INTEGER NOT NULL, type TEXT, value BLOB)",
            "CREATE TABLE syncable_changes (change_identifier INTEGER PRIMARY KEY AUTOINCREMENT, table_name TEXT NOT NULL, row_identifier INTEGER NOT NULL, change_type INTEGER NOT NULL)",
            "CREATE TABLE synced_changes (change_identifier INTEGER PRIMARY KEY AUTOINCREMENT, table_name TEXT NOT NULL, row_identifier INTEGER NOT NULL, change_type INTEGER NOT NULL)",
            "CREATE TABLE schema_migrations (version INTEGER PRIMARY KEY)",
            "CREATE TABLE sync_state (key TEXT PRIMARY KEY, value TEXT)",
            "CREATE INDEX messages_conversation ON messages (conversation_database_identifier, message_index)",
            "CREATE INDEX participants_conversation ON conversation_participants (conversation_database_identifier)",
            "CREATE INDEX recipients_message ON message_recipient_status (message_database_identifier)",
            "CREATE INDEX keyed_values_object ON local_keyed_values (object_type, object_id, key_type)",
    };

    private final Context context;
    private final String databaseName;
    /**
     * Null until the first db() call and again after close; isOpen reports exactly this.
     */
    private SQLiteOpenHelper helper;

    public SyncPersistence(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    /**
     * Synchronized so two threads cannot each build a helper; every read and write reaches the
     * database through here.
     */
    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, databaseName, null, VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (String sql : SCHEMA) {
                        db.execSQL(sql);
                    }
                    // Bound as a parameter like every value here; a fresh database therefore holds
                    // one schema_migrations row with VERSION.
                    db.execSQL("INSERT INTO schema_migrations (version) VALUES (?)", new Object[]{VERSION});
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // Android's helper hands back the same open database on later calls until it is closed, so
        // repeated db() calls share one connection.
        return helper.getWritableDatabase();
    }

    // lifecycle

    public synchronized boolean isOpen() {
        return helper != null;
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * Closes first so the file is not in use when it is removed; a null name means no file was
     * named, and nothing is deleted.
     */
    public void deleteDatabase() {
        close();
        if (databaseName != null) {
            context.deleteDatabase(databaseName);
        }
    }

    /**
     * Forgets the open database; the next call opens (and if needed creates) it anew.
     */
    public void reset() {
        close();
    }

    /**
     * Rows are written as they change, so nothing waits for the connection.
     */
    public void onConnected() {
    }

    /**
     * Leaves commit to the caller: endTransaction commits only if setTransactionSuccessful was
     * called on the returned database, otherwise it rolls back.
     */
    public SQLiteDatabase beginTransaction() {
        SQLiteDatabase db = db();
        db.beginTransaction();
        return db;
    }

    public void endTransaction(SQLiteDatabase db) {
        db.endTransaction();
    }

    // reads

    public List<Uri> getConversationIds() {
        return uris(db().rawQuery("SELECT object_identifier FROM conversations WHERE deleted_at IS NULL ORDER BY database_identifier", null));
    }

    public List<Uri> getMessageIds(Long conversationId) {
        // Sorts on message_index IS NULL first, which is 0 for indexed rows, so indexed messages
        // come in index order and unindexed ones follow by insertion order.
        return uris(db().rawQuery("SELECT object_identifier FROM messages WHERE conversation_database_identifier = ? AND deleted_at IS NULL"
                + " ORDER BY message_index IS NULL, message_index, database_identifier", new String[]{String.valueOf(conversationId)}));
    }

    public Integer getMessageCount(Long conversationId) {
        // Counts every row of the conversation, including those with deleted_at set, unlike the id
        // lists.
        return count(db().rawQuery("SELECT COUNT(*) FROM messages WHERE conversation_database_identifier = ?", new String[]{conversationId.toString()}));
    }

    /**
     * Messages not deleted, not sent by the user, whose status for the user is below READ; in one
     * conversation, or in all when conversationId is null.
     */
    public Integer getUnreadMessageCount(String userId, Long conversationId) {
        // Joins each message to the user's status row, so a message with no status row for this
        // user never counts; a null sender counts as someone else.
        String sql = "SELECT COUNT(*) FROM messages m, message_recipient_status s"
                + " WHERE s.message_database_identifier = m.database_identifier AND s.user_id = ? AND s.status < ?"
                + " AND m.deleted_at IS NULL AND (m.user_id IS NULL OR m.user_id != ?)";
        // Compares enum ordinals, so any status declared before READ counts as unread: a message
        // from user B with the user's status ordinal below READ counts, and the same row with the
        // user as sender does not.
        String read = String.valueOf(Message.RecipientStatus.READ.ordinal());
        if (conversationId == null) {
            return count(db().rawQuery(sql, new String[]{userId, read, userId}));
        }
        return count(db().rawQuery(sql + " AND m.conversation_database_identifier = ?", new String[]{userId, read, userId, conversationId.toString()}));
    }

    public ConversationImpl getConversation(Uri uri) {
        return Load.getConversationByUri(db(), uri);
    }

    public MessageImpl getMessage(Uri uri) {
        return Load.getMessageByUri(db(), uri);
    }

    public Conversation findConversation(UUID uuid) {
        // A null UUID answers null without a query.
        return uuid == null ? null : Load.getConversationByUuid(db(), uuid);
    }

    /**
     * The row id of the conversation with this stream id, or null.
     */
    public Long lookupConversation(UUID uuid) {
        ConversationImpl conversation = (ConversationImpl) findConversation(uuid);
        return conversation == null ? null : conversation.getDatabaseId();
    }

    public List<SyncableChange> getSyncableChanges() {
        return Load.getSyncableChanges(db());
    }

    public Uri getUri(String table, Long rowId) {
        // The table name is chosen between two fixed names and never taken from the argument, so
        // any table other than "messages" reads conversations.
        List<Uri> uris = uris(db().rawQuery("SELECT object_identifier FROM " + ("messages".equals(table) ? "messages" : "conversations")
                + " WHERE database_identifier = ?", new String[]{String.valueOf(rowId)}));
        return uris.isEmpty() ? null : uris.get(0);
    }

    // Reindexer.Persistence

    @Override
    public List<Helper.MessageIndex> queryMessageIndexes(SQLiteDatabase db, Long conversationId) {
        // Takes the caller's database so it can run inside the reindexer's transaction; the
        // ordering matches getMessageIds.
        List<Helper.MessageIndex> list = new ArrayList<Helper.MessageIndex>();
        Cursor c = db.rawQuery("SELECT object_identifier, message_index FROM messages WHERE conversation_database_identifier = ? AND deleted_at IS NULL"
                + " ORDER BY message_index IS NULL, message_index, database_identifier", new String[]{String.valueOf(conversationId)});
        try {
            while (c.moveToNext()) {
                // A NULL column becomes a null index rather than 0.
                list.add(new Helper.MessageIndex(Uri.parse(c.getString(0)), c.isNull(1) ? null : Integer.valueOf(c.getInt(1))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    @Override
    public Uri conversationUri(SQLiteDatabase db, Long conversationId) {
        List<Uri> uris = uris(db.rawQuery("SELECT object_identifier FROM conversations WHERE database_identifier = ?", new String[]{String.valueOf(conversationId)}));
        return uris.isEmpty() ? null : uris.get(0);
    }

    @Override
    public Uri lastMessageUri(SQLiteDatabase db, Long conversationId) {
        // With IS NULL DESC, unindexed messages sort first, the newest row among them winning;
        // only when every message is indexed does the highest index come back.
        List<Uri> uris = uris(db.rawQuery("SELECT object_identifier FROM messages WHERE conversation_database_identifier = ? AND deleted_at IS NULL"
                + " ORDER BY message_index IS NULL DESC, message_index DESC, database_identifier DESC LIMIT 1", new String[]{String.valueOf(conversationId)}));
        return uris.isEmpty() ? null : uris.get(0);
    }

    // writes

    /**
     * Inserts a conversation with its participants and metadata; outbound also queues it for the
     * server. The conversation's stream id is the UUID its URI ends in, so every client names it
     * alike.
     */
    public synchronized void insertConversation(ConversationImpl conversation, boolean outbound) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Keeps a stream id already set; otherwise UUID.fromString parses the URI's last
            // segment and throws on anything that is not a UUID, rolling the transaction back.
            if (conversation.getUuid() == null) {
                conversation.setStreamId(UUID.fromString(conversation.getId().getLastPathSegment()));
            }
            ContentValues values = new ContentValues();
            // The stored text is the lowercased URI, so readers match this form rather than the
            // original casing.
            values.put("object_identifier", conversation.getId().toString().toLowerCase());
            values.put("stream_id", Identifiers.toBytes(conversation.getUuid()));
            values.put("deleted_at", time(conversation.getDeletedAt()));
            values.put("version", conversation.getVersion());
            // The returned row id is set before the children are written because they store it;
            // through setDatabaseId it also reaches the conversation this one was copied from.
            conversation.setDatabaseId(db.insertOrThrow("conversations", null, values));
            writeParticipants(db, conversation);
            writeMetadata(db, conversation);
            // Inbound conversations from the server are stored without an outbox entry so they are
            // not sent back.
            if (outbound) {
                addSyncableChange(db, "conversations", conversation.getDatabaseId(), SyncableChange.ChangeType.INSERT);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only deleted_at and version change on the row; participants and metadata are rewritten, and
     * a null outbound stores the change without queuing it.
     */
    public synchronized void updateConversation(ConversationImpl conversation, SyncableChange.ChangeType outbound) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("deleted_at", time(conversation.getDeletedAt()));
            values.put("version", conversation.getVersion());
            // Throws NullPointerException for a conversation never inserted, since its database id
            // is null.
            db.update("conversations", values, "database_identifier = ?", new String[]{conversation.getDatabaseId().toString()});
            writeParticipants(db, conversation);
            writeMetadata(db, conversation);
            if (outbound != null) {
                addSyncableChange(db, "conversations", conversation.getDatabaseId(), outbound);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void updateParticipant(ConversationParticipantImpl participant) {
        // A participant never written has no row to update and is skipped quietly.
        if (participant.getDatabaseId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("deleted_at", time(participant.getDeletedAt()));
        db().update("conversation_participants", values, "database_identifier = ?", new String[]{participant.getDatabaseId().toString()});
    }

    private void writeParticipants(SQLiteDatabase db, ConversationImpl conversation) {
        for (ConversationParticipantImpl participant : conversation.getParticipantImpls()) {
            // Done for every participant, including ones already stored, so each carries its
            // conversation's row id afterwards.
            participant.setConversationDatabaseId(conversation.getDatabaseId());
            if (participant.getDatabaseId() == null) {
                ContentValues values = new ContentValues();
                values.put("conversation_database_identifier", conversation.getDatabaseId());
                values.put("member_id", participant.getUserId());
                // Only the row gets the default time; the participant object keeps a null
                // createdAt.
                values.put("created_at", time(participant.getCreatedAt() != null ? participant.getCreatedAt() : new Date()));
                values.put("deleted_at", time(participant.getDeletedAt()));
                participant.setDatabaseId(db.insertOrThrow("conversation_participants", null, values));
            } else {
                // A stored participant only has deleted_at rewritten; a changed user id or
                // creation time is not written.
                ContentValues values = new ContentValues();
                values.put("deleted_at", time(participant.getDeletedAt()));
                db.update("conversation_participants", values, "database_identifier = ?", new String[]{participant.getDatabaseId().toString()});
            }
        }
    }

    private void writeMetadata(SQLiteDatabase db, ConversationImpl conversation) {
        String id = conversation.getDatabaseId().toString();
        String type = LocalKeyedValueImpl.ObjectType.CONVERSATION.getValue();
        String keyType = String.valueOf(LocalKeyedValueImpl.KeyType.SYNCABLE_METADATA.getValue());
        // Drops all metadata rows of the conversation before writing the current ones, so keys
        // removed in memory vanish from the table; configuration and transient rows keep their key
        // types and are untouched.
        db.delete("local_keyed_values", "object_type = ? AND object_id = ? AND key_type = ?", new String[]{type, id, keyType});
        // Metadata.flatten turns the conversation's metadata into string keys and values, one row
        // each.
        Map<String, String> flat = Metadata.flatten(conversation.getMetadata());
        // Taken once so every row of one write shares the same timestamp.
        long now = System.currentTimeMillis();
        for (Map.Entry<String, String> entry : flat.entrySet()) {
            insertKeyedValue(db, type, conversation.getDatabaseId(), LocalKeyedValueImpl.KeyType.SYNCABLE_METADATA.getValue(), entry.getKey(), entry.getValue(), now);
        }
    }

    private static void insertKeyedValue(SQLiteDatabase db, String objectType, Long objectId, int keyType, String key, String value, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("object_type", objectType);
        values.put("object_id", objectId);
        values.put("key_type", keyType);
        values.put("key", key);
        values.put("value", value);
        values.put("timestamp", timestamp);
        db.insertOrThrow("local_keyed_values", null, values);
    }

    /**
     * Inserts a message with its parts, recipient statuses and keyed values into its
     * conversation's row; outbound also queues it for the server.
     */
    public synchronized void insertMessage(MessageImpl message, boolean outbound) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentValues values = messageValues(message);
            values.put("object_identifier", message.getId().toString().toLowerCase());
            // The column is NOT NULL, so a message without its conversation's row id makes
            // insertOrThrow throw and nothing of the message is kept.
            values.put("conversation_database_identifier", message.getConversationDatabaseId());
            // Set before the parts, statuses and keyed values are written, since each of those
            // rows refers to it.
            message.setDatabaseId(db.insertOrThrow("messages", null, values));
            for (MessagePart part : message.getMessageParts()) {
                ContentValues pv = new ContentValues();
                pv.put("mime_type", part.getMimeType());
                pv.put("content", part.getData());
                pv.put("message_database_identifier", message.getDatabaseId());
                db.insertOrThrow("message_parts", null, pv);
                // Parts of other MessagePart types are stored just the same but get no message row
                // id back.
                if (part instanceof MessagePartImpl) {
                    ((MessagePartImpl) part).setMessageDatabaseId(message.getDatabaseId());
                }
            }
            writeRecipientStatuses(db, message);
            if (message.getLocalKeyedValues() != null) {
                for (LocalKeyedValueImpl v : message.getLocalKeyedValues()) {
                    // Each value is stamped with the time of its own insert, so values of one
                    // message may differ by milliseconds.
                    insertKeyedValue(db, LocalKeyedValueImpl.ObjectType.MESSAGE.getValue(), message.getDatabaseId(), v.getKeyType().getValue(), v.getKey(), v.getValue(), System.currentTimeMillis());
                }
            }
            if (outbound) {
                addSyncableChange(db, "messages", message.getDatabaseId(), SyncableChange.ChangeType.INSERT);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void updateMessage(MessageImpl message, SyncableChange.ChangeType outbound) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Parts and keyed values are left as stored; only the row columns and recipient
            // statuses are rewritten.
            db.update("messages", messageValues(message), "database_identifier = ?", new String[]{message.getDatabaseId().toString()});
            writeRecipientStatuses(db, message);
            if (outbound != null) {
                addSyncableChange(db, "messages", message.getDatabaseId(), outbound);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues messageValues(MessageImpl message) {
        ContentValues values = new ContentValues();
        values.put("sent_at", time(message.getSentAt()));
        values.put("received_at", time(message.getReceivedAt()));
        values.put("deleted_at", time(message.getDeletedAt()));
        values.put("user_id", message.getSentByUserId());
        values.put("seq", message.getSeq());
        values.put("version", message.getVersion());
        Integer index = message.getIndex();
        // Both null and Integer.MAX_VALUE are stored as NULL, so such messages sort after indexed
        // ones in every ordered query here.
        values.put("message_index", index == null || index == Integer.MAX_VALUE ? null : index);
        return values;
    }

    private static void writeRecipientStatuses(SQLiteDatabase db, MessageImpl message) {
        String id = message.getDatabaseId().toString();
        // Replaces all status rows of the message: deletes them, then inserts one per current
        // entry.
        db.delete("message_recipient_status", "message_database_identifier = ?", new String[]{id});
        for (Map.Entry<String, Message.RecipientStatus> entry : message.getRecipientStatus().entrySet()) {
            // A null status leaves that user with no row, which keeps the NOT NULL status column
            // satisfied.
            if (entry.getValue() == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("message_database_identifier", message.getDatabaseId());
            values.put("user_id", entry.getKey());
            // The ordinal is stored and the row's seq column stays NULL.
            values.put("status", entry.getValue().ordinal());
            db.insertOrThrow("message_recipient_status", null, values);
        }
    }

    public synchronized void deleteMessageLocally(Long messageId) {
        SQLiteDatabase db = db();
        String[] id = {messageId.toString()};
        db.beginTransaction();
        try {
            // Children go before the message row, and the message's pending outbox rows are
            // dropped too, so the next sync never tries to send a row that no longer exists.
            db.delete("message_parts", "message_database_identifier = ?", id);
            db.delete("message_recipient_status", "message_database_identifier = ?", id);
            db.delete("local_keyed_values", "object_type = ? AND object_id = ?", new String[]{LocalKeyedValueImpl.ObjectType.MESSAGE.getValue(), id[0]});
            db.delete("syncable_changes", "table_name = 'messages' AND row_identifier = ?", id);
            db.delete("messages", "database_identifier = ?", id);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each message is removed in its own transaction before the conversation's rows are removed
     * together; if a later step fails, messages already deleted stay deleted.
     */
    public synchronized void deleteConversationLocally(Long conversationId) {
        SQLiteDatabase db = db();
        String[] id = {conversationId.toString()};
        // The ids are read into a list and the cursor closed before any delete runs, so the query
        // does not read rows while they are being removed.
        Cursor c = db.rawQuery("SELECT database_identifier FROM messages WHERE conversation_database_identifier = ?", id);
        List<Long> messageIds = new LinkedList<Long>();
        try {
            while (c.moveToNext()) {
                messageIds.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        for (Long messageId : messageIds) {
            deleteMessageLocally(messageId);
        }
        db.beginTransaction();
        try {
            db.delete("conversation_participants", "conversation_database_identifier = ?", id);
            db.delete("local_keyed_values", "object_type = ? AND object_id = ?", new String[]{LocalKeyedValueImpl.ObjectType.CONVERSATION.getValue(), id[0]});
            db.delete("syncable_changes", "table_name = 'conversations' AND row_identifier = ?", id);
            db.delete("conversations", "database_identifier = ?", id);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores events pushed by the server (with their content parts) in their conversation's
     * stream.
     */
    public synchronized void insertEvents(List<TransportEvent> events) {
        // The conversation lookup runs on the same database inside this transaction, so a
        // conversation inserted earlier in the transaction is found.
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (TransportEvent event : events) {
                // An event whose conversation is not stored is still kept, with a NULL stream row
                // id.
                ConversationImpl conversation = Load.getConversationByUuid(db, event.getConversationId());
                ContentValues values = new ContentValues();
                values.put("type", event.type == null ? null : event.type.getValue());
                values.put("creator_id", event.senderId);
                values.put("seq", event.getSeq());
                values.put("client_seq", event.getClientSeq());
                values.put("timestamp", event.getTimestamp());
                values.put("subtype", event.getSubtype() == null ? null : event.getSubtype().intValue());
                values.put("stream_database_identifier", conversation == null ? null : conversation.getStreamDatabaseId());
                values.put("client_id", event.clientId);
                // The new row id links each content part below to its event.
                long eventId = db.insertOrThrow("events", null, values);
                List<byte[]> bodies = event.getBodies();
                for (int i = 0; bodies != null && i < bodies.size(); i++) {
                    ContentValues part = new ContentValues();
                    part.put("event_database_identifier", eventId);
                    // Bodies and MIME types pair by position; a body past the end of the type
                    // list, or with no list at all, gets a NULL type, and a null body list adds no
                    // parts.
                    part.put("type", event.mimeTypes == null || i >= event.mimeTypes.size() ? null : event.mimeTypes.get(i));
                    part.put("value", bodies.get(i));
                    db.insertOrThrow("event_content_parts", null, part);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // outbox and sync state

    private static void addSyncableChange(SQLiteDatabase db, String table, Long rowId, SyncableChange.ChangeType type) {
        ContentValues values = new ContentValues();
        values.put("table_name", table);
        values.put("row_identifier", rowId);
        // Stores the change type's own value, not its ordinal, so the outbox does not depend on
        // the enum's declaration order.
        values.put("change_type", type.getValue());
        db.insertOrThrow("syncable_changes", null, values);
    }

    /**
     * The change was sent: it leaves the outbox.
     */
    public synchronized void markSynced(SyncableChange change) {
        // Removes only the row with that change identifier; other entries for the same row stay
        // queued.
        db().delete("syncable_changes", "change_identifier = ?", new String[]{change.getChangeIdentifier().toString()});
    }

    public long getSyncCursor() {
        Cursor c = db().rawQuery("SELECT value FROM sync_state WHERE key = ?", new String[]{"cursor"});
        try {
            // Returns 0 when no cursor was ever stored.
            return c.moveToFirst() ? Long.parseLong(c.getString(0)) : 0L;
        } finally {
            c.close();
        }
    }

    public synchronized void setSyncCursor(long cursor) {
        ContentValues values = new ContentValues();
        values.put("key", "cursor");
        values.put("value", String.valueOf(cursor));
        // The key column is the primary key, so CONFLICT_REPLACE turns a second call into an
        // overwrite and the table keeps one cursor row.
        db().insertWithOnConflict("sync_state", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // helpers

    private static Long time(Date date) {
        // Dates are stored as epoch milliseconds, and null stays null.
        return date == null ? null : date.getTime();
    }

    /**
     * Reads column 0 of each row and always closes the cursor, even if parsing fails.
     */
    private static List<Uri> uris(Cursor c) {
        List<Uri> list = new ArrayList<Uri>();
        try {
            while (c.moveToNext()) {
                list.add(Uri.parse(c.getString(0)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Reads the first column of the first row, 0 when there is no row, and always closes the
     * cursor.
     */
    private static int count(Cursor c) {
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
