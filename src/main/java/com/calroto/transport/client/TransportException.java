package com.calroto.transport.client;

/**
 * A failed call to the messaging server, with how it may be retried.
 */
public class TransportException extends Exception {
    private final ErrorType errorType;

    public TransportException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public TransportException(ErrorType errorType, String message, Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
