/*
 * Reads persisted models through two template helpers. Each public method supplies an anonymous
 * query that opens a cursor from Cursors and maps its rows with CursorToModel. executeSimpleQuery
 * maps rows while the cursor is open. executeHydratedQuery maps rows, closes the cursor, and only
 * then runs a Hydrate step that makes further Load calls for related data. Single-object lookups
 * share one rule: no row gives null, one row gives that model, and more than one throws
 * IllegalArgumentException. Each method uses the caller's SQLiteDatabase and opens no transaction
 * of its own.
 */
package com.calroto.sdk.internal.persistence.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calroto.sdk.internal.messaging.models.ConversationImpl;
import com.calroto.sdk.internal.messaging.models.ConversationParticipantImpl;
import com.calroto.sdk.internal.messaging.models.LocalKeyedValueImpl;
import com.calroto.sdk.internal.messaging.models.MessageImpl;
import com.calroto.sdk.internal.messaging.models.MessagePartImpl;
import com.calroto.sdk.internal.messaging.models.MessageRecipientImpl;
import com.calroto.sdk.internal.messaging.models.RemoteKeyedValueImpl;
import com.calroto.sdk.internal.syncrecon.SyncableChange;
import com.calroto.sdk.internal.syncrecon.SyncedChange;
import com.calroto.sdk.internal.utils.Metadata;
import com.calroto.transport.model.Event;
import com.calroto.transport.model.Stream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Load reads persisted sync models from the SQLite database.
 */
public class Load {
    /**
     * The cursor is closed in finally whether readModel returns or throws. If openCursor itself
     * throws, c is still null and nothing is closed.
     */
    private static <T> T executeSimpleQuery(SQLiteDatabase db, SimpleQuery<T> query) {
        Cursor c = null;
        try {
            c = query.openCursor(db);
            return query.readModel(db, c);
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * The cursor is closed before hydrate runs, so the nested queries made during hydration never
     * overlap with it. The null check matters only for a readModels that returns null. The
     * CursorToModel methods used here return empty lists instead, and those still go through
     * hydrate.
     */
    private static <T> T executeHydratedQuery(SQLiteDatabase db, HydratingQuery<T> query) {
        T models = null;
        Cursor c = null;
        try {
            c = query.openCursor(db);
            models = query.readModels(c);
        } finally {
            if (c != null) c.close();
        }
        return models != null ? query.hydrate(db, models) : null;
    }

    /**
     * All streams without deleted_at, each with members and configuration attached.
     */
    public static List<Stream> getStreams(SQLiteDatabase db) {
        return executeHydratedQuery(db, new HydratingQuery<List<Stream>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                return Cursors.queryAllStreams(db);
            }

            @Override
            public List<Stream> readModels(Cursor c) {
                return CursorToModel.toStreams(c);
            }

            @Override
            public List<Stream> hydrate(SQLiteDatabase db, List<Stream> models) {
                return Hydrate.hydrateStreams(db, models);
            }
        });
    }

    /**
     * Streams tied to conversations that have deleted_at set, hydrated in the same way as
     * getStreams.
     */
    public static List<Stream> getStreamsOfDeletedConversations(SQLiteDatabase db) {
        return executeHydratedQuery(db, new HydratingQuery<List<Stream>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                return Cursors.queryDeletedConversationStreams(db);
            }

            @Override
            public List<Stream> readModels(Cursor c) {
                return CursorToModel.toStreams(c);
            }

            @Override
            public List<Stream> hydrate(SQLiteDatabase db, List<Stream> models) {
                return Hydrate.hydrateStreams(db, models);
            }
        });
    }

    /**
     * Streams that have no stream_id yet, hydrated like the others.
     */
    public static List<Stream> getPendingStreams(SQLiteDatabase db) {
        return executeHydratedQuery(db, new HydratingQuery<List<Stream>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                return Cursors.queryPendingStreams(db);
            }

            @Override
            public List<Stream> readModels(Cursor c) {
                return CursorToModel.toStreams(c);
            }

            @Override
            public List<Stream> hydrate(SQLiteDatabase db, List<Stream> models) {
                return Hydrate.hydrateStreams(db, models);
            }
        });
    }


    /**
     * The uuid parameter is final so the anonymous query can capture it. Every matching stream is
     * fully hydrated before the size check rejects duplicates.
     */
    public static Stream getStreamByUuid(SQLiteDatabase db, final UUID uuid) {
        List<Stream> result = executeHydratedQuery(db, new HydratingQuery<List<Stream>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                return Cursors.queryStreamByUuid(db, uuid);
            }

            @Override
            public List<Stream> readModels(Cursor c) {
                return CursorToModel.toStreams(c);
            }

            @Override
            public List<Stream> hydrate(SQLiteDatabase db, List<Stream> models) {
                return Hydrate.hydrateStreams(db, models);
            }
        });
        // Null comes back both when no row matched and when readModels produced null.
        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1) throw new IllegalArgumentException("More than one stream found with that ID!");
        return result.get(0);
    }

    /**
     * Lookup by the streams row's database id, with the same single-result rule as
     * getStreamByUuid.
     */
    public static Stream getStreamById(SQLiteDatabase db, final Long id) {
        List<Stream> result = executeHydratedQuery(db, new HydratingQuery<List<Stream>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                return Cursors.queryStreamById(db, id);
            }

            @Override
            public List<Stream> readModels(Cursor c) {
                return CursorToModel.toStreams(c);
            }

            @Override
            public List<Stream> hydrate(SQLiteDatabase db, List<Stream> models) {
                return Hydrate.hydrateStreams(db, models);
            }
        });
        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1) throw new IllegalArgumentException("More than one stream found with that ID!");
        return result.get(0);
    }

    /**
     * Resolves a stream_members rowid to the stream that owns it, through the join in
     * Cursors.queryStreamByMemberRowId.
     */
    public static Stream getStreamByMemberRowId(SQLiteDatabase db, final Long memberRowId) {
        List<Stream> result = executeHydratedQuery(db, new HydratingQuery<List<Stream>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                return Cursors.queryStreamByMemberRowId(db, memberRowId);
            }

            @Override
            public List<Stream> readModels(Cursor c) {
                return CursorToModel.toStreams(c);
            }

            @Override
            public List<Stream> hydrate(SQLiteDatabase db, List<Stream> models) {
                return Hydrate.hydrateStreams(db, models);
            }
        });
        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1) throw new IllegalArgumentException("More than one stream found with that ID!");
        return result.get(0);
    }

    /**
     * One member_id per stream_members row of the stream, in rowid order. A NULL member_id comes
     * through as a null element.
     */
    public static List<String> getStreamMemberIds(SQLiteDatabase db, final Long streamId) {
        return executeSimpleQuery(db, new SimpleQuery<List<String>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                return Cursors.queryStreamMembers(db, streamId);
            }

            @Override
            public List<String> readModel(SQLiteDatabase db, Cursor c) {
                return CursorToModel.toStringList(c);
            }
        });
    }

    /**
     * Folds the stream's remote SYNCABLE_CONFIGURATION values into a map. Rows arrive in database
     * id order, so for a repeated key the highest id wins. Returns null rather than an empty map
     * when there are none, which is why Hydrate.hydrateStreams checks for null.
     */
    public static Map<String, String> getStreamConfiguration(SQLiteDatabase db, final Long streamId) {
        Map<String, String> configuration = new HashMap<>();
        List<RemoteKeyedValueImpl> remoteValues = getRemoteKeyedValues(db, RemoteKeyedValueImpl.ObjectType.STREAM, streamId, RemoteKeyedValueImpl.KeyType.SYNCABLE_CONFIGURATION);
        for (RemoteKeyedValueImpl v : remoteValues) configuration.put(v.getKey(), v.getValue());
        return configuration.isEmpty() ? null : configuration;
    }

    public static String getStreamMemberId(SQLiteDatabase db, final Long streamMemberId) {
        return executeSimpleQuery(db, new SimpleQuery<String>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                return Cursors.queryStreamMemberByRowId(db, streamMemberId);
            }

            @Override
            public String readModel(SQLiteDatabase db, Cursor c) {
                // No row gives null. One row gives its member id, which may be null if the column
                // is NULL. Several rows throw.
                List<String> memberIds = CursorToModel.toStringList(c);
                if (memberIds.isEmpty()) return null;
                if (memberIds.size() != 1)
                    throw new IllegalArgumentException("More than one stream member found with that db id!");
                return memberIds.get(0);
            }
        });
    }

    // Events
    public static List<Event> getEvents(SQLiteDatabase db) {
        // Reads only events whose seq is NULL, lowest database id first, each hydrated with its
        // transient message values.
        return executeHydratedQuery(db, new HydratingQuery<List<Event>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                return Cursors.queryUnsyncedEvents(db);
            }

            @Override
            public List<Event> readModels(Cursor c) {
                return CursorToModel.toEvents(c);
            }

            @Override
            public List<Event> hydrate(SQLiteDatabase db, List<Event> models) {
                return Hydrate.hydrateEvents(db, models);
            }
        });
    }

    public static Event getEventByStreamAndSeq(SQLiteDatabase db, final UUID streamUuid, final int serverSeq) {
        List<Event> result = executeHydratedQuery(db, new HydratingQuery<List<Event>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // serverSeq is matched against events.seq within the stream whose stream_id equals
                // streamUuid.
                return Cursors.queryEventByStreamAndSeq(db, streamUuid, serverSeq);
            }

            @Override
            public List<Event> readModels(Cursor c) {
                return CursorToModel.toEvents(c);
            }

            @Override
            public List<Event> hydrate(SQLiteDatabase db, List<Event> models) {
                return Hydrate.hydrateEvents(db, models);
            }
        });
        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1)
            throw new IllegalArgumentException("More than one event found with that stream and serverSeq!");
        return result.get(0);
    }

    public static Event getEventById(SQLiteDatabase db, final Long dbId) {
        List<Event> result = executeHydratedQuery(db, new HydratingQuery<List<Event>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // Lookup by the events row's database id. The join to streams means an event whose
                // stream row is missing is reported as absent.
                return Cursors.queryEventById(db, dbId);
            }

            @Override
            public List<Event> readModels(Cursor c) {
                return CursorToModel.toEvents(c);
            }

            @Override
            public List<Event> hydrate(SQLiteDatabase db, List<Event> models) {
                return Hydrate.hydrateEvents(db, models);
            }
        });
        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1)
            throw new IllegalArgumentException("More than one event found with that database ID!");
        return result.get(0);
    }

    public static List<SyncableChange> getSyncableChanges(SQLiteDatabase sqLiteDatabase) {
        return executeSimpleQuery(sqLiteDatabase, new SimpleQuery<List<SyncableChange>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase sqLiteDatabase) {
                // Every syncable_changes row in change_identifier order, mapped without hydration.
                return Cursors.querySyncableChanges(sqLiteDatabase);
            }

            @Override
            public List<SyncableChange> readModel(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
                return CursorToModel.toSyncableChanges(cursor);
            }
        });
    }

    public static List<SyncedChange> getSyncedStreamChanges(SQLiteDatabase sqLiteDatabase) {
        return executeSimpleQuery(sqLiteDatabase, new SimpleQuery<List<SyncedChange>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase sqLiteDatabase) {
                // Changes for streams and stream_members, with all streams changes returned before
                // any stream_members change.
                return Cursors.querySyncedStreamChanges(sqLiteDatabase);
            }

            @Override
            public List<SyncedChange> readModel(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
                return CursorToModel.toSyncedChanges(cursor);
            }
        });
    }

    public static List<SyncedChange> getSyncedEventChanges(SQLiteDatabase sqLiteDatabase) {
        return executeSimpleQuery(sqLiteDatabase, new SimpleQuery<List<SyncedChange>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase sqLiteDatabase) {
                // Event changes in the per-stream event order built by
                // Cursors.querySyncedEventChanges.
                return Cursors.querySyncedEventChanges(sqLiteDatabase);
            }

            @Override
            public List<SyncedChange> readModel(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
                return CursorToModel.toSyncedChanges(cursor);
            }
        });
    }

    public static List<SyncedChange> getSyncedRemoteKeyedValueChanges(SQLiteDatabase sqLiteDatabase) {
        return executeSimpleQuery(sqLiteDatabase, new SimpleQuery<List<SyncedChange>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase sqLiteDatabase) {
                // Remote keyed value changes in change_identifier order.
                return Cursors.querySyncedRemoteKeyedValueChanges(sqLiteDatabase);
            }

            @Override
            public List<SyncedChange> readModel(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
                return CursorToModel.toSyncedChanges(cursor);
            }
        });
    }

    public static List<RemoteKeyedValueImpl> getUnsyncedRemoteKeyedValues(SQLiteDatabase db) {
        return executeSimpleQuery(db, new SimpleQuery<List<RemoteKeyedValueImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // Remote values with no timestamp and key_type 1, grouped by object and sorted by
                // key.
                return Cursors.queryUnsyncedRemoteKeyedValues(db);
            }

            @Override
            public List<RemoteKeyedValueImpl> readModel(SQLiteDatabase db, Cursor c) {
                return CursorToModel.toRemoteKeyedValues(c);
            }
        });
    }

    // Conversations
    public static ConversationImpl getConversation(SQLiteDatabase db, final Long id, final boolean sendDeepEvents) {
        // Hydrates with the last-message step off, so no message query runs.
        // Hydrate.hydrateMessages relies on this when it attaches a conversation to a message.
        List<ConversationImpl> result = executeHydratedQuery(db, new HydratingQuery<List<ConversationImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                return Cursors.queryConversationById(db, id);
            }

            @Override
            public List<ConversationImpl> readModels(Cursor c) {
                return CursorToModel.toConversations(c);
            }

            @Override
            public List<ConversationImpl> hydrate(SQLiteDatabase db, List<ConversationImpl> models) {
                return Hydrate.hydrateConversations(db, models, false);
            }
        });

        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1) throw new IllegalArgumentException("More than one conversation found with that ID!");
        return result.get(0);
    }

    public static ConversationImpl getConversationByUri(SQLiteDatabase db, final Uri uri) {
        List<ConversationImpl> result = executeHydratedQuery(db, new HydratingQuery<List<ConversationImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                return Cursors.queryConversationByUri(db, uri);
            }

            @Override
            public List<ConversationImpl> readModels(Cursor c) {
                return CursorToModel.toConversations(c);
            }

            @Override
            public List<ConversationImpl> hydrate(SQLiteDatabase db, List<ConversationImpl> models) {
                // Hydrates with the last message included. That path ends because getLastMessage
                // hydrates its message without attaching the conversation.
                return Hydrate.hydrateConversations(db, models, true);
            }
        });

        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1) throw new IllegalArgumentException("More than one conversation found with that ID!");
        return result.get(0);
    }

    public static ConversationImpl getConversationByUuid(SQLiteDatabase db, final UUID uuid) {
        List<ConversationImpl> result = executeHydratedQuery(db, new HydratingQuery<List<ConversationImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // Matches the conversations row whose stream_id equals the UUID literal, hydrated
                // with its last message.
                return Cursors.queryConversationByUuid(db, uuid);
            }

            @Override
            public List<ConversationImpl> readModels(Cursor c) {
                return CursorToModel.toConversations(c);
            }

            @Override
            public List<ConversationImpl> hydrate(SQLiteDatabase db, List<ConversationImpl> models) {
                return Hydrate.hydrateConversations(db, models, true);
            }
        });

        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1) throw new IllegalArgumentException("More than one conversation found with that ID!");
        return result.get(0);
    }

    public static Map<String, Object> getConversationMetadata(SQLiteDatabase db, final Long conversationId) {
        List<LocalKeyedValueImpl> values = getLocalKeyedValues(db, LocalKeyedValueImpl.ObjectType.CONVERSATION, conversationId, LocalKeyedValueImpl.KeyType.SYNCABLE_METADATA);
        // Returns a fresh empty map, not null, when the conversation has no SYNCABLE_METADATA
        // values.
        if (values.isEmpty()) return new HashMap<>();
        Map<String, String> map = new HashMap<>();
        for (LocalKeyedValueImpl v : values) map.put(v.getKey(), v.getValue());
        // The flat key-to-string map, where later database ids win on repeated keys, is handed to
        // Metadata.expand for the result.
        return Metadata.expand(map);
    }

    /**
     * The same fold as getStreamConfiguration, but over the conversation's local values, and
     * likewise null when empty.
     */
    public static Map<String, String> getConversationConfiguration(SQLiteDatabase db, final Long conversationId) {
        Map<String, String> configuration = new HashMap<>();
        List<LocalKeyedValueImpl> localValues = getLocalKeyedValues(db, LocalKeyedValueImpl.ObjectType.CONVERSATION, conversationId, LocalKeyedValueImpl.KeyType.SYNCABLE_CONFIGURATION);
        for (LocalKeyedValueImpl v : localValues) configuration.put(v.getKey(), v.getValue());
        return configuration.isEmpty() ? null : configuration;
    }

    public static List<ConversationParticipantImpl> getConversationParticipants(SQLiteDatabase db, final Long conversationId) {
        return executeSimpleQuery(db, new SimpleQuery<List<ConversationParticipantImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // Participants without deleted_at, ordered by seq then database id, with no
                // further hydration.
                return Cursors.queryConversationParticipants(db, conversationId);
            }

            @Override
            public List<ConversationParticipantImpl> readModel(SQLiteDatabase db, Cursor c) {
                return CursorToModel.toConversationParticipants(c);
            }
        });
    }

    public static ConversationParticipantImpl getConversationParticipantById(SQLiteDatabase db, final Long participantId) {
        List<ConversationParticipantImpl> result = executeSimpleQuery(db, new SimpleQuery<List<ConversationParticipantImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // A single participant by its own database id. This query has no deleted_at
                // filter, unlike getConversationParticipants.
                return Cursors.queryConversationParticipantById(db, participantId);
            }

            @Override
            public List<ConversationParticipantImpl> readModel(SQLiteDatabase db, Cursor c) {
                return CursorToModel.toConversationParticipants(c);
            }
        });
        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1) throw new IllegalArgumentException("More than one stream found with that ID!");
        return result.get(0);
    }

    public static ConversationParticipantImpl getConversationParticipantByMemberRowId(SQLiteDatabase db, final Long memberRowId) {
        List<ConversationParticipantImpl> result = executeSimpleQuery(db, new SimpleQuery<List<ConversationParticipantImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // The participant linked to the given stream_members row.
                return Cursors.queryConversationParticipantByMemberRowId(db, memberRowId);
            }

            @Override
            public List<ConversationParticipantImpl> readModel(SQLiteDatabase db, Cursor c) {
                return CursorToModel.toConversationParticipants(c);
            }
        });
        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1) throw new IllegalArgumentException("More than one stream found with that ID!");
        return result.get(0);
    }

    public static ConversationParticipantImpl getConversationParticipantByMemberId(SQLiteDatabase db, final Long conversationId, final String memberId) {
        List<ConversationParticipantImpl> result = executeSimpleQuery(db, new SimpleQuery<List<ConversationParticipantImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // The participant of one conversation with the given member_id. Both values are
                // bound, in that order.
                return Cursors.queryConversationParticipantByMemberId(db, conversationId, memberId);
            }

            @Override
            public List<ConversationParticipantImpl> readModel(SQLiteDatabase db, Cursor c) {
                return CursorToModel.toConversationParticipants(c);
            }
        });
        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1) throw new IllegalArgumentException("More than one stream found with that ID!");
        return result.get(0);
    }

    // Messages
    public static MessageImpl getLastMessage(SQLiteDatabase db, final Long conversationId) {
        // Checked up front because Cursors.queryLastMessage calls toString on the id, which would
        // otherwise throw NullPointerException inside the query helper.
        if (conversationId == null) throw new IllegalArgumentException("Null conversationId provided!");
        final List<MessageImpl> result = executeHydratedQuery(db, new HydratingQuery<List<MessageImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // The query ends with LIMIT 1, so at most one row reaches the size check below.
                return Cursors.queryLastMessage(db, conversationId);
            }

            @Override
            public List<MessageImpl> readModels(Cursor c) {
                return CursorToModel.toMessages(c);
            }

            @Override
            public List<MessageImpl> hydrate(SQLiteDatabase db, List<MessageImpl> models) {
                // Passes false so the message is hydrated without its conversation. This is what
                // stops a conversation load from turning back into a conversation load.
                return Hydrate.hydrateMessages(db, models, false);
            }
        });
        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1) throw new IllegalArgumentException("More than one uri found!");
        return result.get(0);
    }

    public static MessageImpl getMessageByUri(SQLiteDatabase db, final Uri messageUri) {
        List<MessageImpl> result = executeHydratedQuery(db, new HydratingQuery<List<MessageImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                return Cursors.queryMessageByUri(db, messageUri);
            }

            @Override
            public List<MessageImpl> readModels(Cursor c) {
                return CursorToModel.toMessages(c);
            }

            @Override
            public List<MessageImpl> hydrate(SQLiteDatabase db, List<MessageImpl> models) {
                // Passes true, so the message carries its conversation, which is loaded without a
                // last message.
                return Hydrate.hydrateMessages(db, models, true);
            }
        });
        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1) throw new IllegalArgumentException("More than one message found with that ID!");
        return result.get(0);
    }

    public static List<MessagePartImpl> getMessageParts(SQLiteDatabase db, final Long messageId) {
        return executeSimpleQuery(db, new SimpleQuery<List<MessagePartImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // Parts of one message in ascending database id order, without hydration.
                return Cursors.queryMessageParts(db, messageId);
            }

            @Override
            public List<MessagePartImpl> readModel(SQLiteDatabase db, Cursor c) {
                return CursorToModel.toMessageParts(c);
            }
        });
    }

    public static MessageRecipientImpl getMessageRecipientStatus(SQLiteDatabase db, final Long dbMessageRecipientId) {
        return executeSimpleQuery(db, new SimpleQuery<MessageRecipientImpl>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                return Cursors.queryMessageRecipientStatus(db, dbMessageRecipientId);
            }

            @Override
            public MessageRecipientImpl readModel(SQLiteDatabase db, Cursor c) {
                Map<String, MessageRecipientImpl> map = CursorToModel.toMessageRecipientMap(c);
                // Returns the first value the map's iterator yields, or null when none. If rows
                // for several users came back, which one is returned depends on HashMap order.
                return map.isEmpty() ? null : map.values().iterator().next();
            }
        });
    }

    public static Map<String, MessageRecipientImpl> getMessageRecipientStatuses(SQLiteDatabase db, final Long messageId) {
        return executeSimpleQuery(db, new SimpleQuery<Map<String, MessageRecipientImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // Builds the user-id-to-status map for one message. A user who appears in several
                // rows keeps the last row the cursor yields.
                return Cursors.queryGroupedMessageRecipientStatus(db, messageId);
            }

            @Override
            public Map<String, MessageRecipientImpl> readModel(SQLiteDatabase db, Cursor c) {
                return CursorToModel.toMessageRecipientMap(c);
            }
        });
    }

    public static LocalKeyedValueImpl getLocalKeyedValueById(SQLiteDatabase db, final Long localKeyedValueDatabaseId) {
        List<LocalKeyedValueImpl> result = executeSimpleQuery(db, new SimpleQuery<List<LocalKeyedValueImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // Found by id even if deleted_at is set.
                return Cursors.queryLocalKeyedValueById(db, localKeyedValueDatabaseId);
            }

            @Override
            public List<LocalKeyedValueImpl> readModel(SQLiteDatabase db, Cursor c) {
                return CursorToModel.toLocalKeyedValues(c);
            }
        });
        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1)
            throw new IllegalArgumentException("More than one local keyed value found with that ID!");
        return result.get(0);
    }

    public static List<LocalKeyedValueImpl> getLocalKeyedValues(SQLiteDatabase db, final LocalKeyedValueImpl.ObjectType objectType, final Long objectId, final LocalKeyedValueImpl.KeyType keyType) {
        return executeSimpleQuery(db, new SimpleQuery<List<LocalKeyedValueImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // Values of one object and key type that have no deleted_at, in database id order.
                // The configuration, metadata and transient-value loaders fold this list into
                // maps.
                return Cursors.queryLocalKeyedValues(db, objectType, objectId, keyType);
            }

            @Override
            public List<LocalKeyedValueImpl> readModel(SQLiteDatabase db, Cursor c) {
                return CursorToModel.toLocalKeyedValues(c);
            }
        });
    }

    public static List<RemoteKeyedValueImpl> getRemoteKeyedValues(SQLiteDatabase db, final RemoteKeyedValueImpl.ObjectType objectType, final Long objectId, final RemoteKeyedValueImpl.KeyType keyType) {
        return executeSimpleQuery(db, new SimpleQuery<List<RemoteKeyedValueImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // Same as getLocalKeyedValues for remote values, but rows with deleted_at set are
                // included.
                return Cursors.queryRemoteKeyedValues(db, objectType, objectId, keyType);
            }

            @Override
            public List<RemoteKeyedValueImpl> readModel(SQLiteDatabase db, Cursor c) {
                return CursorToModel.toRemoteKeyedValues(c);
            }
        });
    }

    public static RemoteKeyedValueImpl getRemoteKeyedValueById(SQLiteDatabase db, final Long remoteKeyedValueDatabaseId) {
        List<RemoteKeyedValueImpl> result = executeSimpleQuery(db, new SimpleQuery<List<RemoteKeyedValueImpl>>() {
            @Override
            public Cursor openCursor(SQLiteDatabase db) {
                // A single remote value by id, with the same rule: null if absent, an exception if
                // duplicated.
                return Cursors.queryRemoteKeyedValueById(db, remoteKeyedValueDatabaseId);
            }

            @Override
            public List<RemoteKeyedValueImpl> readModel(SQLiteDatabase db, Cursor c) {
                return CursorToModel.toRemoteKeyedValues(c);
            }
        });
        if (result == null || result.isEmpty()) return null;
        if (result.size() != 1)
            throw new IllegalArgumentException("More than one remote keyed value found with that ID!");
        return result.get(0);
    }
}
