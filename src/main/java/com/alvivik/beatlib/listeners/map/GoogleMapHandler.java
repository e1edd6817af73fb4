package com.alvivik.beatlib.listeners.map;

/**
 * Callback from GoogleMapsFragment once its map is ready to use.
 */
public interface GoogleMapHandler {
    void mapLoaded();
}
