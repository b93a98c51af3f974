package com.jalvizo.imoji.fragments.messaging;

import com.calroto.sdk.messaging.Conversation;

import java.util.Comparator;

/**
 * Sorts conversations with the newest last message first.
 */
class ShareMessageFragment$2
                implements Comparator {
            final ShareMessageFragment fragment;

            ShareMessageFragment$2(ShareMessageFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareConversations((Conversation) o1, (Conversation) o2);
            }

            // newest last message first, conversations without a sent message last
            public int compareConversations(Conversation conv1, Conversation conv2) {
        // A conversation without a last message or send time sorts after one that has both; equal
        // times give 0.
        if (conv1.getLastMessage() == null || conv1.getLastMessage().getSentAt() == null)
            return (conv2.getLastMessage() == null || conv2.getLastMessage().getSentAt() == null) ? 0 : 1;
        else if (conv2.getLastMessage() == null || conv2.getLastMessage().getSentAt() == null)
            return -1;
        else if (conv1.getLastMessage().getSentAt().getTime() > conv2.getLastMessage().getSentAt().getTime())
            return -1;
        else if (conv1.getLastMessage().getSentAt().getTime() < conv2.getLastMessage().getSentAt().getTime())
            return 1;
        return 0;
    }
        }
