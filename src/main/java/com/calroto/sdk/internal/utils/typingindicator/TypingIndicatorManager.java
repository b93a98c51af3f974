package com.calroto.sdk.internal.utils.typingindicator;

import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener.TypingIndicator;
import com.calroto.transport.client.TransportEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Sends this user's typing indicators, skipping a repeat of the same indicator for the same
 * conversation within the resend interval, and turns received indicator events into callbacks.
 */
public class TypingIndicatorManager {
    static final long RESEND_MS = 2500;

    private final Callback callback;
    private final Map<UUID, TypingIndicator> lastSent = new HashMap<UUID, TypingIndicator>();
    private final Map<UUID, Long> lastSentAt = new HashMap<UUID, Long>();

    public TypingIndicatorManager(ScheduledThreadPoolExecutor executor, Callback callback) {
        this.callback = callback;
    }

    public void send(final UUID conversationId, final TypingIndicator indicator) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            Long at = lastSentAt.get(conversationId);
            if (indicator == lastSent.get(conversationId) && at != null && now - at < RESEND_MS) {
                return;
            }
            lastSent.put(conversationId, indicator);
            lastSentAt.put(conversationId, now);
        }
        // The callback posts the event on a thread of its own.
        callback.sendTypingIndicatorEvent(conversationId, indicator);
    }

    /**
     * An event whose first body is one indicator value byte.
     */
    public void handleEvent(TransportEvent event) {
        List<byte[]> bodies = event.getBodies();
        if (event.getConversationId() == null || bodies == null || bodies.isEmpty() || bodies.get(0).length == 0) {
            return;
        }
        int value = bodies.get(0)[0];
        for (TypingIndicator indicator : TypingIndicator.values()) {
            if (indicator.getValue() == value) {
                callback.onTypingIndicator(event.senderId, event.getConversationId(), indicator);
                return;
            }
        }
    }

    public static interface Callback {
        void sendTypingIndicatorEvent(UUID conversationId, LayerTypingIndicatorListener.TypingIndicator indicator);

        void onTypingIndicator(String senderUserId, UUID conversationId, LayerTypingIndicatorListener.TypingIndicator indicator);
    }
}
