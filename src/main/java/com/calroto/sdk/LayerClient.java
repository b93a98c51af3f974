/*
 * Declares the client's whole public surface as abstract methods, grouped into conversations,
 * messages, listeners, and session and connection control. Conversations and messages are looked
 * up by Uri ids, one at a time or in lists, or passed in as objects to be changed or deleted. The
 * register, unregister, typing, authenticate, deauthenticate, connect and disconnect calls return
 * a LayerClient, so they can be chained.
 */
package com.calroto.sdk;

import android.net.Uri;

import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerConnectionListener;
import com.calroto.sdk.listeners.LayerSyncListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The messaging client: connection, authentication, conversations and messages of the
 * authenticated user. The implementation is made by the SDK; the app holds one instance.
 */
public abstract class LayerClient {

    /**
     * Who a deletion applies to: everyone in the conversation, or only this device.
     */
    public enum DeletionMode {
        /**
         * The deleteConversation and deleteMessage overloads that take a mode use this enum; the
         * other overloads take no mode.
         */
        ALL_PARTICIPANTS,
        LOCAL
    }

    // conversations
    public abstract List<Uri> getConversationIds();

    /**
     * Takes an id of the kind that getConversationIds lists.
     */
    public abstract Conversation getConversation(Uri conversationId);

    public abstract List<Conversation> getConversations();

    public abstract List<Conversation> getConversations(Collection<Uri> conversationIds);

    /**
     * Participants are given as Strings, the same type that getAuthenticatedUserId returns.
     */
    public abstract List<Conversation> getConversationsWithParticipants(List<String> participants);

    public abstract void addParticipants(Conversation conversation, List<String> participants);

    public abstract void removeParticipants(Conversation conversation, List<String> participants);

    public abstract void deleteConversation(Conversation conversation);

    public abstract void deleteConversation(Conversation conversation, DeletionMode deletionMode);

    public abstract void putMetadataAtKeyPath(Conversation conversation, String keyPath, String value);

    /**
     * Takes a whole map of Object values plus a merge flag, whereas putMetadataAtKeyPath sets one
     * String value at a String key path.
     */
    public abstract void putMetadata(Conversation conversation, Map<String, Object> metadata, boolean merge);

    public abstract void removeMetadataAtKeyPath(Conversation conversation, String keyPath);

    // messages
    public abstract void sendMessage(Message message);

    public abstract Integer getUnreadMessageCount(Conversation conversation);

    public abstract void markMessageAsRead(Message message);

    public abstract List<Uri> getMessageIds(Conversation conversation);

    public abstract Message getMessage(Uri messageId);

    /**
     * Takes ids such as those returned by getMessageIds; the next overload takes the conversation
     * itself instead.
     */
    public abstract List<Message> getMessages(List<Uri> messageIds);

    public abstract List<Message> getMessages(Conversation conversation);

    public abstract void deleteMessage(Message message);

    public abstract void deleteMessage(Message message, DeletionMode deletionMode);

    /**
     * Message metadata is a flat String-to-String map, unlike the Object-valued map that
     * putMetadata takes for conversations.
     */
    public abstract void setMetadata(Message message, Map<String, String> metadata);

    // listeners
    public abstract LayerClient registerEventListener(LayerChangeEventListener listener);

    /**
     * Each listener kind has a matching register and unregister pair that take the same listener
     * type.
     */
    public abstract LayerClient unregisterEventListener(LayerChangeEventListener listener);

    public abstract LayerClient registerAuthenticationListener(LayerAuthenticationListener listener);

    public abstract LayerClient unregisterAuthenticationListener(LayerAuthenticationListener listener);

    public abstract LayerClient registerConnectionListener(LayerConnectionListener listener);

    public abstract LayerClient unregisterConnectionListener(LayerConnectionListener listener);

    public abstract LayerClient registerSyncListener(LayerSyncListener listener);

    public abstract LayerClient unregisterSyncListener(LayerSyncListener listener);

    public abstract LayerClient registerTypingIndicator(LayerTypingIndicatorListener listener);

    public abstract LayerClient unregisterTypingIndicator(LayerTypingIndicatorListener listener);

    /**
     * The indicator value is the TypingIndicator type nested in LayerTypingIndicatorListener.
     */
    public abstract LayerClient sendTypingIndicator(Conversation conversation, LayerTypingIndicatorListener.TypingIndicator indicator);

    // session and connection
    public abstract UUID getAppId();

    public abstract String getAuthenticatedUserId();

    public abstract boolean isAuthenticated();

    public abstract LayerClient authenticate();

    public abstract LayerClient deauthenticate();

    /**
     * Answers a challenge with a String response; authenticate itself takes no arguments.
     */
    public abstract void answerAuthenticationChallenge(String nonceResponse);

    public abstract LayerClient connect();

    public abstract LayerClient disconnect();

    public abstract boolean isConnecting();

    public abstract boolean isConnected();
}
