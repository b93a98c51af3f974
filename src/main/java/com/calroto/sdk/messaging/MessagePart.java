package com.calroto.sdk.messaging;

/**
 * One part of a message: a MIME type and its bytes.
 */
public abstract class MessagePart {

    public static MessagePart newInstance(String mimeType, byte[] data) {
        return MessagingFactory.get().newMessagePart(mimeType, data);
    }

    public abstract String getMimeType();

    public abstract byte[] getData();
}
