package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A plain, JSON-friendly copy of a map position, kept by markers whose LatLng is not serialised.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TempLatLng {

    private double latitude;
    private double longitude;

    public TempLatLng() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
