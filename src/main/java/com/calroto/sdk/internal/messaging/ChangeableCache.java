package com.calroto.sdk.internal.messaging;

import android.net.Uri;

import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.internal.messaging.models.ConversationImpl;
import com.calroto.sdk.internal.messaging.models.MessageImpl;
import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.sdk.internal.syncrecon.SyncableChange;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The conversations and messages of a session, one object per URI, read from the store on first
 * use. Writes go through a transaction: each is stored at once (outbound ones also queued for the
 * server) and commit reports them to the listeners and, for a sync's base cache, to the
 * reconciler.
 */
public class ChangeableCache {
    private final SyncPersistence persistence;
    private final Map<Uri, ConversationImpl> conversations = new HashMap<Uri, ConversationImpl>();
    private final Map<Uri, MessageImpl> messages = new HashMap<Uri, MessageImpl>();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private volatile ChangeableCacheReconciler reconciler;

    public ChangeableCache(SyncPersistence persistence) {
        this.persistence = persistence;
    }

    public void setReconciler(ChangeableCacheReconciler reconciler) {
        this.reconciler = reconciler;
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    // reads

    public synchronized ConversationImpl getConversation(Uri uri) {
        if (uri == null) {
            return null;
        }
        ConversationImpl conversation = conversations.get(uri);
        if (conversation == null) {
            conversation = persistence.getConversation(uri);
            if (conversation != null) {
                conversations.put(uri, conversation);
            }
        }
        return conversation;
    }

    public List<ConversationImpl> getConversations() {
        return getConversations(persistence.getConversationIds());
    }

    public List<ConversationImpl> getConversations(Iterable<Uri> uris) {
        List<ConversationImpl> list = new ArrayList<ConversationImpl>();
        for (Uri uri : uris) {
            ConversationImpl conversation = getConversation(uri);
            if (conversation != null) {
                list.add(conversation);
            }
        }
        return list;
    }

    /**
     * Live conversations whose participants are exactly the given users.
     */
    public List<ConversationImpl> getConversationsWithParticipants(List<String> participants) {
        HashSet<String> wanted = new HashSet<String>(participants);
        List<ConversationImpl> list = new ArrayList<ConversationImpl>();
        for (ConversationImpl conversation : getConversations()) {
            if (!conversation.isDeleted() && wanted.equals(new HashSet<String>(conversation.getParticipants()))) {
                list.add(conversation);
            }
        }
        return list;
    }

    public synchronized MessageImpl getMessage(Uri uri) {
        if (uri == null) {
            return null;
        }
        MessageImpl message = messages.get(uri);
        if (message == null) {
            message = persistence.getMessage(uri);
            if (message != null) {
                attach(message);
                messages.put(uri, message);
            }
        }
        return message;
    }

    public List<MessageImpl> getMessages(List<Uri> uris) {
        List<MessageImpl> list = new ArrayList<MessageImpl>();
        for (Uri uri : uris) {
            MessageImpl message = getMessage(uri);
            if (message != null) {
                list.add(message);
            }
        }
        return list;
    }

    public List<MessageImpl> getMessages(ConversationImpl conversation) {
        return getMessages(persistence.getMessageIds(conversation.getDatabaseId()));
    }

    /**
     * A stored message points at this cache's object for its conversation.
     */
    private void attach(MessageImpl message) {
        if (message.getConversation() != null) {
            ConversationImpl conversation = getConversation(message.getConversation().getId());
            if (conversation != null) {
                message.setConversation(conversation);
            }
        }
    }

    /**
     * Reads the object again from the store, replacing the cached one; null once it is gone.
     */
    synchronized Changeable reload(Changeable object) {
        Uri uri = object.getId();
        if (object instanceof ConversationImpl) {
            conversations.remove(uri);
            return getConversation(uri);
        }
        messages.remove(uri);
        MessageImpl message = getMessage(uri);
        if (message != null && message.getConversation() != null) {
            ConversationImpl conversation = (ConversationImpl) message.getConversation();
            if (conversation.getLastMessage() == null || conversation.getLastMessage().getId().equals(uri)) {
                conversation.setLastMessage(message);
            }
        }
        return message;
    }

    // writes

    public ChangeableTransaction beginTransaction(ChangeableTransaction.Type type) {
        return new ChangeableTransaction(type);
    }

    /**
     * Stores new objects and queues them for the server. A message is filed under this cache's
     * object for its conversation, which must be stored already.
     */
    public synchronized void insert(ChangeableTransaction tx, Changeable... objects) {
        for (Changeable object : objects) {
            if (object instanceof ConversationImpl) {
                ConversationImpl conversation = (ConversationImpl) object;
                persistence.insertConversation(conversation, true);
                conversations.put(conversation.getId(), conversation);
            } else {
                MessageImpl message = (MessageImpl) object;
                ConversationImpl conversation = getConversation(message.getConversation().getId());
                message.setConversation(conversation);
                persistence.insertMessage(message, true);
                messages.put(message.getId(), message);
            }
            tx.record(LayerChange.Type.INSERT, object);
        }
    }

    public synchronized void update(ChangeableTransaction tx, Changeable object) {
        write(object, SyncableChange.ChangeType.UPDATE);
        tx.record(LayerChange.Type.UPDATE, object);
    }

    public synchronized void delete(Origin origin, ChangeableTransaction tx, Changeable object, Date deletedAt) {
        if (object instanceof ConversationImpl) {
            ((ConversationImpl) object).setDeletedAt(deletedAt);
        } else {
            ((MessageImpl) object).setDeletedAt(deletedAt);
        }
        write(object, origin == Origin.OUTBOUND ? SyncableChange.ChangeType.DELETE : null);
        tx.record(LayerChange.Type.DELETE, object);
    }

    /**
     * Stores local bookkeeping (indexes, last message) that the server does not need.
     */
    public synchronized void persistChanges(ChangeableTransaction tx, List<Changeable> objects) {
        for (Changeable object : objects) {
            write(object, null);
            tx.record(LayerChange.Type.UPDATE, object);
        }
    }

    private void write(Changeable object, SyncableChange.ChangeType outbound) {
        if (object.isNew()) {
            return;
        }
        if (object instanceof ConversationImpl) {
            persistence.updateConversation((ConversationImpl) object, outbound);
            conversations.put(object.getId(), (ConversationImpl) object);
        } else {
            persistence.updateMessage((MessageImpl) object, outbound);
            messages.put(object.getId(), (MessageImpl) object);
        }
    }

    /**
     * Reports the transaction's changes to the listeners (when notify is set) and hands them to
     * the reconciler.
     */
    public void commit(ChangeableTransaction tx, boolean notify) {
        ChangeEvent event = new ChangeEvent(tx.getChanges());
        if (event.getChanges().isEmpty()) {
            return;
        }
        if (notify) {
            for (Listener listener : listeners) {
                listener.onChangeEvent(event);
            }
        }
        ChangeableCacheReconciler r = reconciler;
        if (r != null) {
            r.reconcile(event);
        }
    }

    public static interface Listener {
        void onChangeEvent(ChangeEvent changeEvent);
    }

    /**
     * Where a change comes from: OUTBOUND changes are made here and go to the server, INBOUND ones
     * came from it.
     */
    public static enum Origin {
        OUTBOUND,
        INBOUND
    }
}
