package com.calroto.sdk.exceptions;

/**
 * Unchecked error raised by the messaging client and handed to the listeners. The type says which
 * part of the client failed.
 */
public class LayerException extends RuntimeException {

    public enum Type {
        UNKNOWN,
        NOT_AUTHENTICATED,
        NOT_CONNECTED,
        CANNOT_CONNECT_TO_HOST
    }

    private final Type type;

    public LayerException(Type type, String message) {
        super(message);
        this.type = type;
    }

    public LayerException(Type type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }

    public LayerException(Type type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
