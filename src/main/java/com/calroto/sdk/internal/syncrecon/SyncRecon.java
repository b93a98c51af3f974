/*
 * Coordinates sync runs with a hold counter and three flags. sync either queues one runnable on
 * the single-thread executor or, while holds are above zero or running is false, parks its
 * arguments in held and sets pending. runSync opens one SYNC transaction on the contract's cache,
 * pushes outbox rows through pushConversation and pushMessage, then pulls the server's change feed
 * through pullConversation and pullMessage, and commits once at the end. applyMessage merges a
 * server message's JSON into a MessageImpl for both halves.
 */
package com.calroto.sdk.internal.syncrecon;

import android.net.Uri;
import android.util.Base64;

import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.alerters.SyncAlerter;
import com.calroto.sdk.internal.messaging.ChangeableCache;
import com.calroto.sdk.internal.messaging.ChangeableTransaction;
import com.calroto.sdk.internal.messaging.models.ConversationImpl;
import com.calroto.sdk.internal.messaging.models.ConversationParticipantImpl;
import com.calroto.sdk.internal.messaging.models.MessageImpl;
import com.calroto.sdk.internal.messaging.models.MessagePartImpl;
import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.sdk.internal.utils.Metadata;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.transport.client.Connection;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs syncs one at a time on a thread of its own. A run first sends the outbox (syncable_changes,
 * oldest first) and then pulls what changed on the server since the stored cursor, writing it to
 * the store and recording it in the contract's cache, whose commit carries it to the session.
 * While sync is held (a local write is in progress) or stopped, a requested run is only marked
 * pending; the release of the last hold, or start, starts it.
 */
public class SyncRecon {
    /**
     * One worker thread, so two runs never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Number of outstanding holdSync calls; any value above zero parks new runs.
     */
    private final AtomicInteger holds = new AtomicInteger();
    private final AtomicBoolean pending = new AtomicBoolean();
    /**
     * True from queuing a runnable until that runnable starts, so requests made in between
     * collapse into that one run.
     */
    private final AtomicBoolean queued = new AtomicBoolean();
    /**
     * Starts true, so sync works without a prior start call.
     */
    private volatile boolean running = true;
    /**
     * The last run asked for while sync was held or stopped; releaseSync or start starts it.
     */
    private volatile Object[] held;

    public synchronized void start() {
        // running is set before startHeld so the parked run is queued rather than parked again.
        running = true;
        startHeld();
    }

    public void stop() {
        // Does not clear held; a run already executing finishes, and a runnable still queued finds
        // running false and does nothing.
        running = false;
    }

    public void shutdown() {
        // After shutdown, execute in sync throws RejectedExecutionException; awaitTermination
        // handles that case by waiting for the executor to finish.
        executor.shutdown();
    }

    /**
     * Waits until the run in progress (if any) has ended.
     */
    public void awaitTermination() throws InterruptedException {
        // The empty task completes only after everything submitted before it, because the executor
        // has a single thread; the wait is capped at 30 seconds.
        try {
            executor.submit(new Runnable() {
                public void run() {
                }
            }).get(30, TimeUnit.SECONDS);
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // Rejection means the executor is shut down, so this waits up to 30 seconds for its
            // remaining tasks and returns whether or not they finished.
            executor.awaitTermination(30, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            throw new IllegalStateException(e);
        } catch (java.util.concurrent.TimeoutException e) {
            throw new InterruptedException("Sync did not end in time");
        }
    }

    public void holdSync() {
        // Every hold needs a matching releaseSync, or parked runs never start.
        holds.incrementAndGet();
    }

    public synchronized void releaseSync() {
        // startHeld queues the parked run only if this was the last hold: two holds and one
        // release leave 1, and nothing starts.
        holds.decrementAndGet();
        startHeld();
    }

    /**
     * Starts the held run once no hold is left. Callers hold this object's lock, as sync does, so
     * a run that sync holds back meanwhile is never missed.
     */
    private void startHeld() {
        Object[] run = held;
        // Three conditions must all hold: no holds, parked arguments present, and pending still
        // true; running is not checked here, so while stopped, sync just parks the arguments
        // again.
        if (holds.get() == 0 && run != null && pending.get()) {
            // held is cleared before calling sync, so if sync parks the run again, the new value
            // is not wiped out afterwards.
            held = null;
            sync((Contract) run[0], (Results) run[1], (Boolean) run[2], (Boolean) run[3]);
        }
    }

    public boolean isSyncPending() {
        return pending.get();
    }

    /**
     * Queues a run unless one is already queued. pushOutbox and pull choose the two halves.
     */
    public synchronized void sync(final Contract contract, final Results results, final boolean pushOutbox, final boolean pull) {
        // The latest arguments win: a second parked request overwrites held, so only the last
        // contract and results run later.
        if (holds.get() > 0 || !running) {
            pending.set(true);
            held = new Object[]{contract, results, pushOutbox, pull};
            return;
        }
        // A request made while a runnable is queued but not yet started returns here, and its own
        // contract and results are not kept.
        if (!queued.compareAndSet(false, true)) {
            return;
        }
        pending.set(false);
        executor.execute(new Runnable() {
            public void run() {
                // Cleared before running, so a sync request made during this run queues a
                // follow-up run.
                queued.set(false);
                // A stop between queuing and this point drops the run, and pending stays false.
                if (running) {
                    runSync(contract, results, pushOutbox, pull);
                }
            }
        });
    }

    void runSync(Contract contract, Results results, boolean pushOutbox, boolean pull) {
        List<LayerException> errors = new ArrayList<LayerException>();
        contract.alerter.notifyBeforeSync();
        // All pushes and pulls record into this one transaction, so the run's changes arrive in a
        // single commit.
        ChangeableTransaction tx = contract.cache.beginTransaction(ChangeableTransaction.Type.SYNC);
        try {
            // An exception in push also skips pull for this run, because both share this try
            // block.
            if (pushOutbox) {
                push(contract, tx);
            }
            if (pull) {
                pull(contract, results, tx);
            }
        } catch (Exception e) {
            // Other exceptions, such as JSONException or IllegalArgumentException from status
            // parsing, are wrapped as UNKNOWN.
            errors.add(e instanceof LayerException ? (LayerException) e : new LayerException(LayerException.Type.UNKNOWN, "Sync failed", e));
        }
        try {
            // Commit runs even after a failure, so changes recorded before the exception still
            // reach the cache.
            contract.cache.commit(tx, true);
        } catch (RuntimeException e) {
            errors.add(new LayerException(LayerException.Type.UNKNOWN, "Could not apply sync", e));
        }
        if (!errors.isEmpty()) {
            // All errors go out in one call before onSyncResults, which is called even when both
            // halves failed.
            contract.alerter.notifySyncErrors(errors);
        }
        contract.alerter.onSyncResults(results);
        if (contract.onDone != null) {
            contract.onDone.run();
        }
    }

    // push

    private void push(Contract contract, ChangeableTransaction tx) throws Exception {
        SyncPersistence persistence = contract.persistence;
        int sent = 0;
        // Each change handled is marked synced, including rows whose object is no longer in the
        // cache and rows of any other table.
        for (SyncableChange change : persistence.getSyncableChanges()) {
            // Caps the run at batchSize changes: with a batchSize of 2, the third change sees sent
            // equal to 2 and stops the loop, and the rest wait for a later run.
            if (sent++ >= contract.batchSize) {
                break;
            }
            if (change.getTable() == SyncableChange.Table.CONVERSATIONS) {
                ConversationImpl conversation = contract.cache.getConversation(persistence.getUri("conversations", change.getRowIdentifier()));
                if (conversation != null) {
                    pushConversation(contract.connection, conversation, change.getChangeType());
                }
            } else if (change.getTable() == SyncableChange.Table.MESSAGES) {
                MessageImpl message = contract.cache.getMessage(persistence.getUri("messages", change.getRowIdentifier()));
                // Only a newly sent message comes back changed; it is then saved and recorded so
                // the session sees the server's seq, sent time and statuses.
                if (message != null && pushMessage(contract, message, change.getChangeType())) {
                    persistence.updateMessage(message, null);
                    tx.record(LayerChange.Type.UPDATE, message);
                }
            }
            // Reached only when the request succeeded; a thrown request leaves this change and all
            // later ones in the outbox for the next run.
            persistence.markSynced(change);
        }
    }

    private static void pushConversation(Connection connection, ConversationImpl conversation, SyncableChange.ChangeType type) throws Exception {
        String path = "/conversations/" + conversation.getUuid();
        // A delete sends no body; any other change type is sent as a full PUT of participants and
        // metadata.
        if (type == SyncableChange.ChangeType.DELETE) {
            connection.request("DELETE", path, null);
            return;
        }
        JSONObject body = new JSONObject();
        body.put("participants", new JSONArray(conversation.getParticipants()));
        body.put("metadata", new JSONObject(Metadata.flatten(conversation.getMetadata())));
        connection.request("PUT", path, body);
    }

    /**
     * True when the server's answer changed the message (its seq, sent time and statuses).
     */
    private static boolean pushMessage(Contract contract, MessageImpl message, SyncableChange.ChangeType type) throws Exception {
        String id = message.getId().getLastPathSegment();
        if (type == SyncableChange.ChangeType.DELETE) {
            contract.connection.request("DELETE", "/messages/" + id, null);
            return false;
        }
        if (type == SyncableChange.ChangeType.UPDATE) {
            Message.RecipientStatus mine = message.getRecipientStatus(contract.userId);
            // An update only ever sends a read receipt for this user; other status changes send
            // nothing but are still marked synced.
            if (mine == Message.RecipientStatus.READ) {
                contract.connection.request("POST", "/messages/" + id + "/receipts", new JSONObject().put("status", mine.name()));
            }
            return false;
        }
        JSONObject body = new JSONObject();
        body.put("conversation_id", ((ConversationImpl) message.getConversation()).getUuid().toString());
        JSONArray parts = new JSONArray();
        for (MessagePart part : message.getMessageParts()) {
            JSONObject p = new JSONObject();
            p.put("mime_type", part.getMimeType());
            // A part with null data is sent as an empty base64 string.
            p.put("data", Base64.encodeToString(part.getData() == null ? new byte[0] : part.getData(), Base64.NO_WRAP));
            parts.put(p);
        }
        body.put("parts", parts);
        JSONObject sent = contract.connection.request("PUT", "/messages/" + id, body);
        applyMessage(message, sent, contract.userId);
        return true;
    }

    // pull

    private void pull(Contract contract, Results results, ChangeableTransaction tx) throws Exception {
        SyncPersistence persistence = contract.persistence;
        JSONObject changes = contract.connection.request("GET", "/changes?since=" + persistence.getSyncCursor(), null);
        JSONArray conversations = changes.optJSONArray("conversations");
        for (int i = 0; conversations != null && i < conversations.length(); i++) {
            // The store is held so that no local write lands between the outbox check and the write.
            synchronized (persistence) {
                pullConversation(contract, results, tx, conversations.getJSONObject(i));
            }
        }
        // Messages follow all conversations, so a message whose conversation is new in this feed
        // finds it already in the store.
        JSONArray messages = changes.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            pullMessage(contract, results, tx, messages.getJSONObject(i));
        }
        // The cursor advances only after every object is written; an exception before this keeps
        // the old cursor, so the same feed is fetched again and objects already stored are then
        // updated, not inserted.
        persistence.setSyncCursor(changes.getLong("cursor"));
    }

    private static void pullConversation(Contract contract, Results results, ChangeableTransaction tx, JSONObject json) throws JSONException {
        SyncPersistence persistence = contract.persistence;
        UUID uuid = UUID.fromString(json.getString("id"));
        Uri uri = Uri.parse("layer:///conversations/" + uuid);
        Set<String> participants = new HashSet<String>();
        JSONArray p = json.getJSONArray("participants");
        for (int i = 0; i < p.length(); i++) {
            participants.add(p.getString(i));
        }
        // Metadata is optional; its values are read as strings and expanded back into nested form
        // before storing.
        Map<String, String> flat = new HashMap<String, String>();
        JSONObject m = json.optJSONObject("metadata");
        Iterator<String> keys = m == null ? new ArrayList<String>().iterator() : m.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            flat.put(key, m.getString(key));
        }
        // isNull is also true for a missing key, so a conversation without deleted_at is undeleted
        // by setDeletedAt below.
        Date deletedAt = json.isNull("deleted_at") ? null : new Date(json.getLong("deleted_at"));

        ConversationImpl conversation = persistence.getConversation(uri);
        boolean isNew = conversation == null;
        // A conversation whose local change is still in the outbox is left alone: the next push sends it.
        for (SyncableChange change : isNew ? new ArrayList<SyncableChange>() : persistence.getSyncableChanges()) {
            // A match on any outbox row of this conversation returns before anything is written,
            // counted or recorded.
            if (change.getTable() == SyncableChange.Table.CONVERSATIONS && change.getRowIdentifier().equals(conversation.getDatabaseId())) {
                return;
            }
        }
        if (isNew) {
            conversation = new ConversationImpl(uri, null);
            conversation.setStreamId(uuid);
        }
        List<ConversationParticipantImpl> additions = new ArrayList<ConversationParticipantImpl>();
        for (String userId : participants) {
            // Server participants not yet present are created with a time of now; local
            // participants missing from the server list are marked deleted now, once.
            if (!conversation.getParticipants().contains(userId)) {
                ConversationParticipantImpl participant = new ConversationParticipantImpl(userId);
                participant.setCreatedAt(new Date());
                additions.add(participant);
            }
        }
        conversation.addParticipants(additions);
        for (ConversationParticipantImpl participant : conversation.getParticipantImpls()) {
            if (!participants.contains(participant.getUserId()) && participant.getDeletedAt() == null) {
                participant.setDeletedAt(new Date());
            }
        }
        conversation.putMetadata(Metadata.expand(flat), false);
        conversation.setDeletedAt(deletedAt);
        if (isNew) {
            persistence.insertConversation(conversation, false);
            results.getInsertCount().incrementAndGet();
            tx.record(LayerChange.Type.INSERT, conversation);
        } else {
            persistence.updateConversation(conversation, null);
            // Any existing conversation that arrives with deleted_at counts as a delete; otherwise
            // it counts as an update.
            if (deletedAt != null) {
                results.getDeleteCount().incrementAndGet();
                tx.record(LayerChange.Type.DELETE, conversation);
            } else {
                results.getUpdateCount().incrementAndGet();
                tx.record(LayerChange.Type.UPDATE, conversation);
            }
        }
    }

    private static void pullMessage(Contract contract, Results results, ChangeableTransaction tx, JSONObject json) throws JSONException {
        SyncPersistence persistence = contract.persistence;
        Uri uri = Uri.parse("layer:///messages/" + json.getString("id"));
        ConversationImpl conversation = persistence.getConversation(Uri.parse("layer:///conversations/" + json.getString("conversation_id")));
        // A message whose conversation is not in the store is skipped, and the cursor still moves
        // past it.
        if (conversation == null) {
            return;
        }
        MessageImpl message = persistence.getMessage(uri);
        boolean isNew = message == null;
        // Parts are decoded only for a new message; an existing message keeps its stored parts.
        if (isNew) {
            message = new MessageImpl(uri, null);
            message.setConversation(conversation);
            message.setReceivedAt(new Date());
            List<MessagePartImpl> parts = new ArrayList<MessagePartImpl>();
            JSONArray p = json.getJSONArray("parts");
            for (int i = 0; i < p.length(); i++) {
                JSONObject part = p.getJSONObject(i);
                parts.add(new MessagePartImpl(part.getString("mime_type"), Base64.decode(part.getString("data"), Base64.NO_WRAP), null));
            }
            message.setParts(parts);
        }
        // Read before applyMessage, so a DELETE is recorded only when this pull is what deletes
        // the message.
        boolean wasDeleted = message.isDeleted();
        applyMessage(message, json, contract.userId);
        if (isNew) {
            persistence.insertMessage(message, false);
            results.getInsertCount().incrementAndGet();
            tx.record(LayerChange.Type.INSERT, message);
        } else {
            persistence.updateMessage(message, null);
            if (message.isDeleted() && !wasDeleted) {
                results.getDeleteCount().incrementAndGet();
                tx.record(LayerChange.Type.DELETE, message);
            } else {
                results.getUpdateCount().incrementAndGet();
                tx.record(LayerChange.Type.UPDATE, message);
            }
        }
        // The conversation is recorded for every pulled message, even when the message itself
        // counted as an insert.
        tx.record(LayerChange.Type.UPDATE, conversation);
    }

    /**
     * Takes the server's sender, seq (also the index), sent time, deletion and statuses. A status
     * the server still has as SENT for this user counts as DELIVERED here, since it has arrived.
     */
    private static void applyMessage(MessageImpl message, JSONObject json, String userId) throws JSONException {
        if (json.has("sender_id")) {
            message.setSentByUserId(json.getString("sender_id"));
        }
        if (json.has("seq")) {
            // seq also becomes the index: a seq of 7 gives an index of 7.
            message.setSeq(json.getInt("seq"));
            message.setIndex(json.getInt("seq"));
        }
        if (json.has("sent_at")) {
            message.setSentAt(new Date(json.getLong("sent_at")));
        }
        // deleted_at only ever sets the deletion; a null or missing value leaves the local state
        // as it is.
        if (json.has("deleted_at") && !json.isNull("deleted_at")) {
            message.setDeletedAt(new Date(json.getLong("deleted_at")));
        }
        JSONObject statuses = json.optJSONObject("statuses");
        Iterator<String> users = statuses == null ? new ArrayList<String>().iterator() : statuses.keys();
        while (users.hasNext()) {
            String user = users.next();
            // valueOf throws for a name the enum lacks, which ends the current push or pull.
            Message.RecipientStatus status = Message.RecipientStatus.valueOf(statuses.getString(user));
            Message.RecipientStatus local = message.getRecipientStatus(user);
            if (user.equals(userId) && status == Message.RecipientStatus.SENT) {
                status = Message.RecipientStatus.DELIVERED;
            }
            // Statuses only move forward in enum declaration order: a server status is ignored
            // when the local one is at or past it, and this user's SENT has already been mapped to
            // DELIVERED before the comparison.
            if (local == null || local.ordinal() < status.ordinal()) {
                message.setRecipientStatus(user, status, null);
            }
        }
    }

    /**
     * What one sync run works with: how many outbox changes it sends at most, the user, the
     * connection, the store, the cache its changes are committed in, who hears about it and what runs
     * when it is done (may be null).
     */
    public static class Contract {
        final int batchSize;
        /**
         * This user's id, used for read receipts and for the SENT-to-DELIVERED mapping.
         */
        final String userId;
        final Connection connection;
        final SyncPersistence persistence;
        final ChangeableCache cache;
        final SyncAlerter alerter;
        final Runnable onDone;

        public Contract(int batchSize, String userId, Connection connection, SyncPersistence persistence, ChangeableCache cache, SyncAlerter alerter, Runnable onDone) {
            this.batchSize = batchSize;
            this.userId = userId;
            this.connection = connection;
            this.persistence = persistence;
            this.cache = cache;
            this.alerter = alerter;
            this.onDone = onDone;
        }
    }

    /**
     * How many objects a sync run inserted, updated and deleted locally.
     */
    public static class Results {
        /**
         * Only the pull half increments these counts; pushes are not counted.
         */
        private final AtomicInteger insertCount = new AtomicInteger();
        private final AtomicInteger updateCount = new AtomicInteger();
        private final AtomicInteger deleteCount = new AtomicInteger();

        public Results() {
        }

        public AtomicInteger getInsertCount() {
            return insertCount;
        }

        public AtomicInteger getUpdateCount() {
            return updateCount;
        }

        public AtomicInteger getDeleteCount() {
            return deleteCount;
        }
    }
}
