/*
 * Turns the rows of an open Android SQLite cursor into sync and messaging model objects, with one
 * static method per model type. Each method calls moveToNext from the cursor's current position
 * until the cursor is exhausted, reads columns by fixed index, and skips any column that is SQL
 * NULL, so the model keeps its own default for that field. The indices line up with the column
 * lists in Table and with the extra column that Cursors appends to event queries, so reordering
 * either side shifts values into the wrong fields. The caller in Load closes the cursor. An empty
 * cursor yields an empty list or map, never null.
 */
package com.calroto.sdk.internal.persistence.sync;

import android.database.Cursor;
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
import com.calroto.sdk.messaging.Message;
import com.calroto.transport.model.Event;
import com.calroto.transport.model.Stream;
import com.calroto.transport.thrift.sync.EventType;
import com.calroto.transport.util.Identifiers;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * CursorToModel is responsible for taking native SQLite cursor objects and
 * converting their rows to model objects.
 */

public class CursorToModel {
    /**
     * Expects the seven STREAMS columns in Table order: database id, stream_id blob, seq,
     * client_id, min and max synced seq, and metadata timestamp. The database id at index 0 is
     * read without a NULL check.
     */
    static List<Stream> toStreams(Cursor c) {
        List<Stream> streams = new LinkedList<Stream>();
        while (c.moveToNext()) {
            Stream stream = new Stream();
            stream.setDatabaseId(Long.valueOf(c.getLong(0)));

            if (!c.isNull(1)){
                final byte[] blob = c.getBlob(1);
                // ByteBuffer.wrap does not copy, so the buffer shares the array that getBlob
                // returned.
                stream.streamId = (blob == null) ? null : ByteBuffer.wrap(blob);
            }

            if (!c.isNull(2)) {
                stream.seq = c.getInt(2);
                // seq is written straight to the public field, so its isSet flag is raised by a
                // separate call; metadataTimestamp below follows the same two-step pattern.
                stream.setSeqIsSet(true);
            }

            if (!c.isNull(3)) {
                stream.clientId = c.getString(3);
            }

            if (!c.isNull(4)) {
                // The synced-seq bounds go through setters as boxed Integers, unlike seq and
                // metadataTimestamp, which go to public fields.
                stream.setMinSyncedSeq(Integer.valueOf(c.getInt(4)));
            }

            if (!c.isNull(5)) {
                stream.setMaxSyncedSeq(Integer.valueOf(c.getInt(5)));
            }

            if (!c.isNull(6)) {
                stream.metadataTimestamp = c.getInt(6);
                stream.setMetadataTimestampIsSet(true);
            }

            streams.add(stream);
        }
        return streams;
    }

    /**
     * Reads only column 0 of each row. A NULL there is added as a null element rather than
     * skipped, so the list size always equals the row count. It is used for the single member_id
     * column of stream_members.
     */
    static List<String> toStringList(Cursor c) {
        List<String> list = new LinkedList<>();
        while (c.moveToNext()) {
            String id = null;
            if (!c.isNull(0)){ id = c.getString(0); }
            list.add(id);
        }
        return list;
    }

    /**
     * Expects the fourteen EVENTS columns in Table order, followed by a fifteenth: the owning
     * stream's stream_id, which each events query in Cursors appends from the joined streams
     * table. The stored type integer is mapped through EventType.findByValue.
     */
    static List<Event> toEvents(Cursor c) {
        List<Event> events = new LinkedList<>();
        while (c.moveToNext()) {
            Event e = new Event();

            e.setDatabaseId(Long.valueOf(c.getLong(0)));

            if (!c.isNull(1))
                e.type = EventType.findByValue(c.getInt(1));
            if (!c.isNull(2))
                e.creatorId = c.getString(2);
            if (!c.isNull(3))
                e.setSeq(c.getInt(3));
            if (!c.isNull(4))
                e.setTimestamp(c.getLong(4));
            if (!c.isNull(5))
                e.setPrecedingSeq(c.getInt(5));
            if (!c.isNull(6))
                e.setClientSeq(c.getInt(6));
            if (!c.isNull(7))
                e.setSubtype((byte) c.getInt(7));
            if (!c.isNull(8))
                e.setExternalContentId(c.getBlob(8));
            if (!c.isNull(9))
                e.memberId = c.getString(9);
            if (!c.isNull(10))
                e.setTargetSeq(c.getInt(10));
            if (!c.isNull(11))
                e.setStreamDatabaseId(Long.valueOf(c.getLong(11)));
            if (!c.isNull(12))
                e.setVersion(c.getInt(12));
            if (!c.isNull(13))
                e.clientId = c.getString(13);
            if (!c.isNull(14))
                e.setStreamId(Identifiers.fromBytes(c.getBlob(14)));

            events.add(e);
        }
        return events;
    }

    /**
     * Expects the six CONVERSATIONS columns: id, object_identifier, stream database id, stream_id,
     * deleted_at and version. Columns 0 and 1 have no NULL check: the identifier string is parsed
     * into a Uri and passed with the id to the constructor.
     */
    static List<ConversationImpl> toConversations(Cursor c) {
        List<ConversationImpl> conversations = new LinkedList<>();
        while (c.moveToNext()) {
            Long conversationDbId = c.getLong(0);
            Uri conversationUri = Uri.parse(c.getString(1));
            ConversationImpl conversation = new ConversationImpl(conversationUri, conversationDbId);

            if (!c.isNull(2)) {
                conversation.setStreamDatabaseId(Long.valueOf(c.getLong(2)));
            }
            if (!c.isNull(3)) {
                conversation.setStreamId(Identifiers.fromBytes(c.getBlob(3)));
            }

            if (!c.isNull(4)) {
                // deleted_at is stored as a long and becomes a Date that many milliseconds after
                // the epoch.
                conversation.setDeletedAt(new Date(c.getLong(4)));
            }

            if (!c.isNull(5))
                conversation.setVersion(Integer.valueOf(c.getInt(5)));

            conversations.add(conversation);
        }
        return conversations;
    }

    /**
     * Column 3 is member_id in the table's column list and is stored as the participant's user id.
     * created_at and deleted_at, at 4 and 5, are millisecond longs turned into Dates.
     */
    static List<ConversationParticipantImpl> toConversationParticipants(Cursor c) {
        List<ConversationParticipantImpl> participants = new LinkedList<>();
        while (c.moveToNext()) {
            ConversationParticipantImpl cp = new ConversationParticipantImpl();
            cp.setDatabaseId(Long.valueOf(c.getLong(0)));
            if (!c.isNull(1))
                cp.setConversationDatabaseId(Long.valueOf(c.getLong(1)));
            if (!c.isNull(2))
                cp.setStreamMemberDatabaseId(Long.valueOf(c.getLong(2)));
            if (!c.isNull(3))
                cp.setUserId(c.getString(3));

            if (!c.isNull(4))
                cp.setCreatedAt(new Date(c.getLong(4)));
            if (!c.isNull(5))
                cp.setDeletedAt(new Date(c.getLong(5)));

            if (!c.isNull(6))
                cp.setSeq(Integer.valueOf(c.getInt(6)));
            if (!c.isNull(7))
                cp.setEventDatabaseId(Long.valueOf(c.getLong(7)));
            participants.add(cp);
        }
        return participants;
    }

    /**
     * Reads change_identifier, table_name, row_identifier and change_type. The table name string
     * and the change type integer are mapped through the Table and ChangeType lookups of
     * SyncableChange.
     */
    static List<SyncableChange> toSyncableChanges(Cursor c) {
        List<SyncableChange> changes = new LinkedList<>();
        while (c.moveToNext()) {
            SyncableChange change = new SyncableChange();
            change.setChangeIdentifier(Long.valueOf(c.getLong(0)));
            if (!c.isNull(1))
                change.setTable(SyncableChange.Table.fromTableName(c.getString(1)));
            if (!c.isNull(2))
                change.setRowIdentifier(Long.valueOf(c.getLong(2)));
            if (!c.isNull(3))
                change.setChangeType(SyncableChange.ChangeType.fromValue(c.getInt(3)));
            changes.add(change);
        }
        return changes;
    }

    /**
     * Same column layout as toSyncableChanges, but it builds SyncedChange objects for
     * synced_changes rows using that class's own Table and ChangeType lookups.
     */
    static List<SyncedChange> toSyncedChanges(Cursor c) {
        List<SyncedChange> changes = new LinkedList<>();
        while (c.moveToNext()) {
            SyncedChange change = new SyncedChange();
            change.setChangeIdentifier(Long.valueOf(c.getLong(0)));
            if (!c.isNull(1))
                change.setTable(SyncedChange.Table.fromTableName(c.getString(1)));
            if (!c.isNull(2))
                change.setRowIdentifier(Long.valueOf(c.getLong(2)));
            if (!c.isNull(3))
                change.setChangeType(SyncedChange.ChangeType.fromValue(c.getInt(3)));
            changes.add(change);
        }
        return changes;
    }

    /**
     * Expects the eleven MESSAGES columns. Column 5 (user_id) fills the sender id and column 10
     * (message_index) fills the index.
     */
    static List<MessageImpl> toMessages(Cursor c) {
        List<MessageImpl> messages = new LinkedList<>();
        while (c.moveToNext()) {
            Long messageDbId = c.getLong(0);
            Uri messageUri = Uri.parse(c.getString(1));
            MessageImpl message = new MessageImpl(messageUri, messageDbId);

            if (!c.isNull(2))
                message.setSentAt(new Date(c.getLong(2)));
            if (!c.isNull(3))
                message.setReceivedAt(new Date(c.getLong(3)));
            if (!c.isNull(4))
                message.setDeletedAt(new Date(c.getLong(4)));
            if (!c.isNull(5))
                message.setSentByUserId(c.getString(5));
            if (!c.isNull(6))
                message.setSeq(Integer.valueOf(c.getInt(6)));
            if (!c.isNull(7))
                message.setConversationDatabaseId(Long.valueOf(c.getLong(7)));
            if (!c.isNull(8))
                message.setEventDatabaseId(Long.valueOf(c.getLong(8)));
            if (!c.isNull(9))
                message.setVersion(Integer.valueOf(c.getInt(9)));
            if (!c.isNull(10)) {
                message.setIndex(Integer.valueOf(c.getInt(10)));
            } else {
                // A NULL message_index becomes Integer.MAX_VALUE, so an unindexed message compares
                // above every indexed one. This matches queryLastMessage, whose ordering puts NULL
                // indices ahead of the largest index.
                message.setIndex(Integer.valueOf(Integer.MAX_VALUE));
            }

            messages.add(message);
        }
        return messages;
    }

    /**
     * Expects database id, mime_type, content and message database id. The first three go to the
     * constructor as read, with no NULL checks; only the message link is optional.
     */
    static List<MessagePartImpl> toMessageParts(Cursor c) {
        List<MessagePartImpl> parts = new LinkedList<>();
        while (c.moveToNext()) {
            Long id = c.getLong(0);
            String mimeType = c.getString(1);
            byte[] data = c.getBlob(2);

            MessagePartImpl part = new MessagePartImpl(mimeType, data, id);

            if (!c.isNull(3)) {
                part.setMessageDatabaseId(Long.valueOf(c.getLong(3)));
            }

            parts.add(part);
        }
        return parts;
    }

    /**
     * Builds a map keyed by user id rather than a list. When two rows share a user id, the later
     * row replaces the earlier one. A NULL user_id leaves the id unset, and the row is stored
     * under whatever getUserId then returns.
     */
    static Map<String, MessageRecipientImpl> toMessageRecipientMap(Cursor c) {
        Map<String, MessageRecipientImpl> messageRecipientStatus = new HashMap<>();
        while (c.moveToNext()) {
            MessageRecipientImpl r = new MessageRecipientImpl();

            r.setDatabaseId(Long.valueOf(c.getLong(0)));
            if (!c.isNull(1))
                r.setMessageDatabaseId(Long.valueOf((c.getLong(1))));
            if (!c.isNull(2))
                r.setUserId(c.getString(2));
            if (!c.isNull(3))
                r.setStatus(Message.RecipientStatus.values()[c.getInt(3)]);
            if (!c.isNull(4))
                r.setSeq(Integer.valueOf(c.getInt(4)));

            messageRecipientStatus.put(r.getUserId(), r);
        }
        return messageRecipientStatus;
    }

    /**
     * Expects eight columns: id, object_type (text), object_id, key_type (integer), key, value,
     * deleted_at and timestamp. The object and key types go through ObjectType.fromValue and
     * KeyType.fromValue.
     */
    static List<LocalKeyedValueImpl> toLocalKeyedValues(Cursor c) {
        List<LocalKeyedValueImpl> localValues = new LinkedList<>();
        while (c.moveToNext()) {
            LocalKeyedValueImpl v = new LocalKeyedValueImpl();

            v.setDatabaseId(Long.valueOf(c.getLong(0)));
            if (!c.isNull(1))
                v.setObjectType(LocalKeyedValueImpl.ObjectType.fromValue(c.getString(1)));
            if (!c.isNull(2))
                v.setObjectId(Long.valueOf(c.getLong(2)));
            if (!c.isNull(3))
                v.setKeyType(LocalKeyedValueImpl.KeyType.fromValue(c.getInt(3)));
            if (!c.isNull(4))
                v.setKey(c.getString(4));
            if (!c.isNull(5))
                v.setValue(c.getString(5));
            if (!c.isNull(6))
                v.setDeletedAt(new Date(c.getLong(6)));
            if (!c.isNull(7))
                v.setTimestamp(Long.valueOf(c.getLong(7)));

            localValues.add(v);
        }
        return localValues;
    }

    /**
     * Same layout and mapping as toLocalKeyedValues, producing RemoteKeyedValueImpl with that
     * class's own ObjectType and KeyType lookups.
     */
    static List<RemoteKeyedValueImpl> toRemoteKeyedValues(Cursor c) {
        List<RemoteKeyedValueImpl> remoteValues = new LinkedList<>();
        while (c.moveToNext()) {
            RemoteKeyedValueImpl v = new RemoteKeyedValueImpl();

            v.setDatabaseId(Long.valueOf(c.getLong(0)));
            if (!c.isNull(1))
                v.setObjectType(RemoteKeyedValueImpl.ObjectType.fromValue(c.getString(1)));
            if (!c.isNull(2))
                v.setObjectId(Long.valueOf(c.getLong(2)));
            if (!c.isNull(3))
                v.setKeyType(RemoteKeyedValueImpl.KeyType.fromValue(c.getInt(3)));
            if (!c.isNull(4))
                v.setKey(c.getString(4));
            if (!c.isNull(5))
                v.setValue(c.getString(5));
            if (!c.isNull(6))
                v.setDeletedAt(new Date(c.getLong(6)));
            if (!c.isNull(7))
                v.setTimestamp(Long.valueOf(c.getLong(7)));

            remoteValues.add(v);
        }
        return remoteValues;
    }
}
