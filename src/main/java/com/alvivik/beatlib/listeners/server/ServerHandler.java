package com.alvivik.beatlib.listeners.server;

import java.io.IOException;

/**
 * Outcome of a BaseConn request, reported on the UI thread: the response body on success, or a
 * message when a fetch or an update failed.
 */
public interface ServerHandler {
    /**
     * An IOException thrown here (for example while parsing the body) is passed back by BaseConn
     * to the matching failure callback.
     */
    void serverResponseData(String data) throws IOException;

    void serverFetchFailed(String message);

    void serverUpdateFailed(String message);
}
