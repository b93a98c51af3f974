/*
 * Renumbers each conversation's messages so their stored indexes run 0, 1, 2 in the order the
 * Persistence query returns them, and points the conversation's last message at the renumbered
 * tail when that is newer. A second pass over the same ids replaces a last message marked deleted
 * with the one Persistence reports, or clears it. All changed objects are written through the
 * cache in the caller's transaction only at the end, so the ids iterable must be readable twice.
 */
package com.calroto.sdk.internal.syncrecon;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calroto.sdk.internal.messaging.Changeable;
import com.calroto.sdk.internal.messaging.ChangeableCache;
import com.calroto.sdk.internal.messaging.ChangeableTransaction;
import com.calroto.sdk.internal.messaging.models.ConversationImpl;
import com.calroto.sdk.internal.messaging.models.MessageImpl;
import com.calroto.sdk.internal.persistence.sync.Helper;
import com.calroto.sdk.messaging.Message;

import java.util.LinkedList;
import java.util.List;

public class Reindexer {

    /**
     * Synchronized on the class, so concurrent calls run one at a time; if an exception escapes
     * before the final write, nothing gathered is persisted.
     */
    public static synchronized void reindexConversations(SQLiteDatabase db, Iterable<Long> cids, Persistence persistence, ChangeableCache cache, ChangeableTransaction tx) {
        List<Changeable> changesNeedingPersistence = new LinkedList<>();
        for (Long cid : cids) {
            // Find all MessageIndexes
            List<Helper.MessageIndex> indices = persistence.queryMessageIndexes(db, cid);
            if (indices.isEmpty()) continue;

            int maxIndex = Integer.MIN_VALUE;
            MessageImpl messageWithMaxIndex = null;
            // Starts at -1 so the first increment gives position 0; for example, stored indexes
            // [0, null, 5] become 0, 1, 2, rewriting only the second and third messages.
            int desiredIndex = -1;
            for (Helper.MessageIndex element : indices) {
                desiredIndex++;
                Uri messageUri = element.getUri();
                Integer index = element.getIndex();
                if (index == null || index != desiredIndex) {
                    index = desiredIndex;
                    MessageImpl message = cache.getMessage(messageUri);
                    // One missing cached message aborts the whole call, discarding changes already
                    // gathered for earlier conversations.
                    if (message == null) throw new IllegalArgumentException("URI resulted in null Message: " + messageUri);
                    message.setIndex(index);
                    changesNeedingPersistence.add(message);

                    // Only rewritten messages are tracked, so a conversation whose indexes are
                    // already in order skips the lastMessage update below.
                    if (index > maxIndex) {
                        maxIndex = index;
                        messageWithMaxIndex = message;
                    }
                }
            }

            if (messageWithMaxIndex != null) {
                // Set lastMessage to whichever Message has the highest index, which is the last entry
                MessageImpl lastEntry = cache.getMessage(indices.get(indices.size() - 1).getUri());
                if (lastEntry != null) messageWithMaxIndex = lastEntry;
                Uri conversationUri = persistence.conversationUri(db, cid);
                ConversationImpl conversation = cache.getConversation(conversationUri);
                if (conversation.getLastMessage() == null) {
                    // If no lastMessage, set it for sure
                    conversation.setLastMessage(messageWithMaxIndex);
                    changesNeedingPersistence.add(conversation);
                } else if (conversation.getLastMessage().getIndex() < messageWithMaxIndex.getIndex()) {
                    // Set if cached lastMessage has lower index
                    conversation.setLastMessage(messageWithMaxIndex);
                    changesNeedingPersistence.add(conversation);
                }
            }
        }

        // After messageIndex updates, check conversation lastMessages
        for (Long cid : cids) {
            Uri uri = persistence.conversationUri(db, cid);
            ConversationImpl conv = cache.getConversation(uri);

            // Update lastMessage if pointer is deleted
            Message lastMessage = conv.getLastMessage();
            boolean changed = false;
            // Runs for every id, including ids skipped above for having no indexes.
            if (lastMessage != null && lastMessage.isDeleted()) {
                Uri lastMessageUri = persistence.lastMessageUri(db, cid);
                if (lastMessageUri == null) {
                    conv.setLastMessage(null);
                } else {
                    MessageImpl lastMessageImpl = cache.getMessage(lastMessageUri);
                    conv.setLastMessage(lastMessageImpl);
                }
                changed = true;
            }
            // A conversation changed in both passes is added to the list twice.
            if (changed) changesNeedingPersistence.add(conv);
        }

        // A single write covers every conversation and is skipped when nothing changed.
        if (!changesNeedingPersistence.isEmpty()) cache.persistChanges(tx, changesNeedingPersistence);
    }

    /**
     * Each lookup is keyed by conversation id; a null from lastMessageUri clears a deleted last
     * message.
     */
    public static interface Persistence {
        List<Helper.MessageIndex> queryMessageIndexes(SQLiteDatabase db, Long conversationId);

        Uri conversationUri(SQLiteDatabase db, Long conversationId);

        Uri lastMessageUri(SQLiteDatabase db, Long conversationId);
    }
}
