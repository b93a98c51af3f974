/*
 * Holds one message in memory: its row fields, its parts, two forms of recipient state, and local
 * keyed values. copy produces an independent editable snapshot whose later setDatabaseId also
 * reaches the object it was copied from. Stored recipient rows are loaded into recipients and
 * turned into the per-user recipientStatus map by onHydrated, while SyncPersistence writes
 * recipientStatus back out. setConversation keeps conversationDatabaseId in step with a stored
 * conversation, and insertMessage needs that id.
 */
package com.calroto.sdk.internal.messaging.models;

import android.net.Uri;

import com.calroto.sdk.internal.messaging.Changeable;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message row with its parts, recipient statuses and local keyed values. It is new (no database
 * id) until sent, and sent once the server gave it a sequence number.
 */
public class MessageImpl extends Message implements Changeable {

    private final Uri id;
    private Long databaseId;
    private ConversationImpl conversation;
    private Long conversationDatabaseId;
    /**
     * Owned by the message: setParts copies the given list, while getMessageParts hands out this
     * list itself.
     */
    private List<MessagePart> parts = new ArrayList<MessagePart>();
    private Date sentAt;
    private Date receivedAt;
    private Date deletedAt;
    private String sentByUserId;
    private Integer seq;
    private Long eventDatabaseId;
    private Integer version;
    /**
     * SyncPersistence stores an index of Integer.MAX_VALUE as null, so in the database such a
     * message sorts with the unindexed ones.
     */
    private Integer index;
    /**
     * The recipient rows as loaded, keyed by user id; onHydrated derives recipientStatus from
     * them.
     */
    private Map<String, MessageRecipientImpl> recipients = new HashMap<String, MessageRecipientImpl>();
    /**
     * The per-user statuses that callers read and change and that writeRecipientStatuses persists;
     * only onHydrated refills it from recipients.
     */
    private Map<String, RecipientStatus> recipientStatus = new HashMap<String, RecipientStatus>();
    /**
     * Stays null until setLocalKeyedValues or addLocalKeyedValue gives it a list; insertMessage
     * writes nothing when it is null.
     */
    private List<LocalKeyedValueImpl> localKeyedValues;
    /** The message this one was copied from: it learns the database id the copy is stored under. */
    private MessageImpl original;

    public MessageImpl(Uri id, Long databaseId) {
        this.id = id;
        this.databaseId = databaseId;
    }

    /**
     * The lists and maps are copied, so adding or removing entries on the copy leaves this message
     * alone, but the elements themselves, the conversation and the parts are shared objects.
     */
    public MessageImpl copy() {
        MessageImpl copy = new MessageImpl(id, databaseId);
        copy.original = this;
        copy.conversation = conversation;
        copy.conversationDatabaseId = conversationDatabaseId;
        copy.parts = new ArrayList<MessagePart>(parts);
        copy.sentAt = sentAt;
        copy.receivedAt = receivedAt;
        copy.deletedAt = deletedAt;
        copy.sentByUserId = sentByUserId;
        copy.seq = seq;
        copy.eventDatabaseId = eventDatabaseId;
        copy.version = version;
        copy.index = index;
        copy.recipients = new HashMap<String, MessageRecipientImpl>(recipients);
        copy.recipientStatus = new HashMap<String, RecipientStatus>(recipientStatus);
        copy.localKeyedValues = localKeyedValues == null ? null : new ArrayList<LocalKeyedValueImpl>(localKeyedValues);
        return copy;
    }

    @Override
    public Uri getId() {
        return id;
    }

    public Long getDatabaseId() {
        return databaseId;
    }

    /**
     * Passes the id up the chain of originals: if c2 is a copy of c1, itself a copy of m, then
     * c2.setDatabaseId(7) leaves c2, c1 and m all reporting 7 and isNew false.
     */
    public void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
        if (original != null) {
            original.setDatabaseId(databaseId);
        }
    }

    @Override
    public boolean isNew() {
        return databaseId == null;
    }

    @Override
    public boolean isSent() {
        // A message counts as sent once it holds a server sequence number, even while it is still
        // new locally.
        return seq != null;
    }

    @Override
    public boolean isDeleted() {
        return deletedAt != null;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    @Override
    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    @Override
    public Conversation getConversation() {
        return conversation;
    }

    /**
     * The row id is copied only from a conversation that already has one; a null or unsaved
     * conversation leaves the previous conversationDatabaseId in place, so a message made for a
     * new conversation needs the id set again once the conversation is stored.
     */
    public void setConversation(ConversationImpl conversation) {
        this.conversation = conversation;
        if (conversation != null && conversation.getDatabaseId() != null) {
            this.conversationDatabaseId = conversation.getDatabaseId();
        }
    }

    public Long getConversationDatabaseId() {
        return conversationDatabaseId;
    }

    public void setConversationDatabaseId(Long conversationDatabaseId) {
        this.conversationDatabaseId = conversationDatabaseId;
    }

    @Override
    public List<MessagePart> getMessageParts() {
        return parts;
    }

    public void setParts(List<? extends MessagePart> parts) {
        this.parts = new ArrayList<MessagePart>(parts);
    }

    @Override
    public Date getSentAt() {
        return sentAt;
    }

    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
    }

    @Override
    public Date getReceivedAt() {
        return receivedAt;
    }

    public void setReceivedAt(Date receivedAt) {
        this.receivedAt = receivedAt;
    }

    @Override
    public String getSentByUserId() {
        return sentByUserId;
    }

    public void setSentByUserId(String sentByUserId) {
        this.sentByUserId = sentByUserId;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public void setEventDatabaseId(Long eventDatabaseId) {
        this.eventDatabaseId = eventDatabaseId;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    // recipient status

    /**
     * Status per user id. The map is the message's own, so callers may change it.
     */
    @Override
    public Map<String, RecipientStatus> getRecipientStatus() {
        return recipientStatus;
    }

    @Override
    public RecipientStatus getRecipientStatus(String userId) {
        return recipientStatus.get(userId);
    }

    /**
     * Writes only the status map; the recipients rows stay as they were until the message is
     * hydrated again.
     */
    public void setRecipientStatus(String userId, RecipientStatus status, Integer seq) {
        recipientStatus.put(userId, status);
    }

    /**
     * Replaces the recipient rows with a copy of the given map, but recipientStatus changes only
     * when onHydrated runs.
     */
    public void setRecipientStatuses(Map<String, MessageRecipientImpl> recipients) {
        this.recipients = new HashMap<String, MessageRecipientImpl>(recipients);
    }

    // local keyed values

    public List<LocalKeyedValueImpl> getLocalKeyedValues() {
        return localKeyedValues;
    }

    public void setLocalKeyedValues(List<LocalKeyedValueImpl> localKeyedValues) {
        this.localKeyedValues = localKeyedValues;
    }

    /**
     * Creates the list on first use, so a message whose list was null gets one holding just this
     * value.
     */
    public void addLocalKeyedValue(LocalKeyedValueImpl value) {
        if (localKeyedValues == null) {
            localKeyedValues = new ArrayList<LocalKeyedValueImpl>();
        }
        localKeyedValues.add(value);
    }

    /**
     * Called once the stored collections are loaded: the per-user statuses are read off the
     * recipient rows.
     */
    public void onHydrated() {
        // A new map replaces the old one, so statuses set with setRecipientStatus before this call
        // are dropped; a recipient row with a null status yields a null entry, which
        // writeRecipientStatuses skips.
        recipientStatus = new HashMap<String, RecipientStatus>();
        for (Map.Entry<String, MessageRecipientImpl> entry : recipients.entrySet()) {
            recipientStatus.put(entry.getKey(), entry.getValue().getStatus());
        }
    }
}
