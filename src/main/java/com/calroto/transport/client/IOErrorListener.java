package com.calroto.transport.client;

import java.io.IOException;

/**
 * Told of each I/O error the connection meets while it is connected.
 */
public interface IOErrorListener {
    void onIOException(IOException e);
}
