package com.calroto.transport.client;

/**
 * What the connection tells its owner: it is set up, whether to retry after an error, each event
 * the server pushes, and errors it could not hand to a caller.
 */
public interface TransportCallback {
    void onInitialized();

    boolean shouldRetry(Throwable t);

    void onEvent(String eventType, String user, TransportEvent event);

    void onException(Exception e);
}
