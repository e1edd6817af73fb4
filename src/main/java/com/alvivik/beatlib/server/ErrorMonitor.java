package com.alvivik.beatlib.server;

/**
 * Receives failed server calls from the data models. The code is normally the HTTP status, and
 * 503 for transport failures.
 */
public interface ErrorMonitor {
    /**
     * A 4xx answer.
     */
    void onUnauthorized(int code, String message);

    /**
     * Any other answer that is not a success.
     */
    void onServerError(int code, String message);

    /**
     * The request never got an answer.
     */
    void onConnectionFailure(int code, String message);
}
