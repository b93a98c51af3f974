package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;

/**
 * Told when another participant starts, pauses or stops typing in a conversation.
 */
public interface LayerTypingIndicatorListener {

    enum TypingIndicator {
        STARTED(0),
        PAUSED(1),
        FINISHED(2);

        private final int value;

        TypingIndicator(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    void onTypingIndicator(LayerClient client, Conversation conversation, String userId, TypingIndicator indicator);
}
