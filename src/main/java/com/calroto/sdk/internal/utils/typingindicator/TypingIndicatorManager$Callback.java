package com.calroto.sdk.internal.utils.typingindicator;

import com.calroto.sdk.listeners.LayerTypingIndicatorListener;

import java.util.UUID;

public interface TypingIndicatorManager$Callback {
    void sendTypingIndicatorEvent(UUID conversationId, LayerTypingIndicatorListener.TypingIndicator indicator);

    void onTypingIndicator(String senderUserId, UUID conversationId, LayerTypingIndicatorListener.TypingIndicator indicator);
}
