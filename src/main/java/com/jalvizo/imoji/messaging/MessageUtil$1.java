package com.jalvizo.imoji.messaging;

import com.calroto.sdk.messaging.Message;

final class MessageUtil$1 implements Runnable {
    final Message message;

    MessageUtil$1(Message message) {
        this.message = message;
    }

    @Override
    public void run() {
        MessageUtil.cacheImojiRefs(message);
    }
}
