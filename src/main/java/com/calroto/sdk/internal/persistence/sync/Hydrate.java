/*
 * Fills in related data that a single row cannot hold, after Load has built the base models from a
 * cursor. Each method changes and returns the same list it was given, and issues further Load
 * queries for each element, so the number of queries grows with the list length. The conversation
 * and message hydrators reach each other through Load, and their boolean flags stop that from
 * looping.
 */
package com.calroto.sdk.internal.persistence.sync;

import android.database.sqlite.SQLiteDatabase;

import com.calroto.sdk.internal.messaging.models.ConversationImpl;
import com.calroto.sdk.internal.messaging.models.LocalKeyedValueImpl;
import com.calroto.sdk.internal.messaging.models.MessageImpl;
import com.calroto.transport.model.Event;
import com.calroto.transport.model.Stream;
import com.calroto.transport.thrift.sync.EventType;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Hydrate is responsible for inflating persisted data into complex object structures.
 */
public class Hydrate {
    static List<Stream> hydrateStreams(SQLiteDatabase db, List<Stream> streams) {
        for (Stream stream : streams) {
            Long streamDbId = stream.getDatabaseId();
            // Member ids arrive in rowid order. The LinkedHashSet drops repeated ids but keeps
            // that order.
            List<String> members = Load.getStreamMemberIds(db, streamDbId);
            stream.members = new LinkedHashSet<>(members);
            Map<String, String> configuration = Load.getStreamConfiguration(db, streamDbId);
            // Load returns null when the stream has no configuration values, so in that case the
            // stream keeps the configuration it already had.
            if (configuration != null) {
                stream.configuration = configuration;
            }
        }
        return streams;
    }

    static List<Event> hydrateEvents(SQLiteDatabase db, List<Event> events) {
        for (Event event : events) {
            Helper.hydrateEvent(db, event);
            if (!event.type.equals(EventType.MESSAGE))
                continue;
            // Attaches the message's transient keyed values
            Map<String, ByteBuffer> transientValues = new HashMap<>();
            // A MESSAGE event with no linked message row gets no transient values.
            Long messageDbId = Helper.getMessageDatabaseIdForEvent(db, event.getDatabaseId());
            if (messageDbId == null) continue;
            for (LocalKeyedValueImpl v : Load.getLocalKeyedValues(db, LocalKeyedValueImpl.ObjectType.MESSAGE, messageDbId, LocalKeyedValueImpl.KeyType.TRANSIENT))
                transientValues.put(v.getKey(), ByteBuffer.wrap(v.getValue().getBytes()));
            // The field is assigned only when at least one value was found; otherwise it keeps
            // whatever it held.
            if (!transientValues.isEmpty())
                event.transientValues = transientValues;
        }
        return events;
    }

    static List<ConversationImpl> hydrateConversations(SQLiteDatabase db, List<ConversationImpl> conversations, boolean sendDeepEvents) {
        for (ConversationImpl conversation : conversations) {
            Long conversationDbId = conversation.getDatabaseId();
            // Restore participant collection
            conversation.setParticipants(Load.getConversationParticipants(db, conversationDbId));
            if (sendDeepEvents) {
                // Restore last message
                conversation.setLastMessage(Load.getLastMessage(db, conversationDbId));
            }
            // Configuration may be null here, because Load returns null when the conversation has
            // no configuration values.
            conversation.setConfiguration(Load.getConversationConfiguration(db, conversationDbId));
            conversation.putMetadata(Load.getConversationMetadata(db, conversationDbId), false);

            // onHydrated runs only after participants, last message, configuration and metadata
            // have been set.
            conversation.onHydrated();
        }
        return conversations;
    }

    static List<MessageImpl> hydrateMessages(SQLiteDatabase db, List<MessageImpl> messages, boolean hydrateConversation) {
        for (MessageImpl message : messages) {
            // Restore conversation
            if (hydrateConversation) {
                Long conversationDbId = message.getConversationDatabaseId();
                // Loads the conversation without its last message. getLastMessage in turn hydrates
                // messages with this flag off, so a message load and a conversation load never
                // re-enter each other.
                message.setConversation(Load.getConversation(db, conversationDbId, false));
            }
            // Restore message parts collection
            message.setParts(Load.getMessageParts(db, message.getDatabaseId()));
            // Restore messageRecipientStatus collection
            message.setRecipientStatuses(Load.getMessageRecipientStatuses(db, message.getDatabaseId()));
            // Restore transient keyed values
            message.setLocalKeyedValues(Load.getLocalKeyedValues(db, LocalKeyedValueImpl.ObjectType.MESSAGE, message.getDatabaseId(), LocalKeyedValueImpl.KeyType.TRANSIENT));
            // onHydrated runs after parts, recipient statuses and transient values are attached.
            message.onHydrated();
        }
        return messages;
    }
}
