/*
 * Callbacks for websocket events: result updates, a lost connection, a created course and map
 * marker updates, each passed its payload.
 */
package com.alvivik.beatcreate.listeners;

import com.alvivik.beatcreate.data.MapMarker;
import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.Results;

public interface WebSocketRaceHandler {
    void onResultUpdateReceived(Results results);
    void onConnectionGone();
    void onCourseCreateReceived(CourseDef courseDef);
    void onMapMarkerUpdateReceived(MapMarker mapMarker);
}
