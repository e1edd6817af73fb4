package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A permanent mark (buoy, post) at a known position that courses can use. It is also set as the
 * tag of its map Marker.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FixedMark {

    private int markId;
    private String name;
    private String location;
    private double lat;
    private double lng;
    /**
     * How close, in metres, a boat must pass for the mark to count.
     */
    private int toleranceMetres;
    /**
     * Only available marks are offered on the map.
     */
    private boolean available;
    private int administratorId;
    /**
     * The id of its FixedMarkType.
     */
    private int markerType;
    private String markerId;

    public FixedMark() {
    }

    public int getMarkId() {
        return markId;
    }

    public void setMarkId(int markId) {
        this.markId = markId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getToleranceMetres() {
        return toleranceMetres;
    }

    public void setToleranceMetres(int toleranceMetres) {
        this.toleranceMetres = toleranceMetres;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getAdministratorId() {
        return administratorId;
    }

    public void setAdministratorId(int administratorId) {
        this.administratorId = administratorId;
    }

    public int getMarkerType() {
        return markerType;
    }

    public void setMarkerType(int markerType) {
        this.markerType = markerType;
    }

    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }
}
