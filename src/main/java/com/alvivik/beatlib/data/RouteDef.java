/*
 * Holds one route point as a Jackson bean, filled through the no-argument constructor and setters,
 * with unknown properties skipped; RouteOverview keeps a list of these points.
 */
package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One recorded point of a route: where a sailor's boat was in a race, and when.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RouteDef {

    private int id;
    private int raceId;
    private int sailorId;
    private int boatId;
    /**
     * Stored as plain doubles with no range check, so values beyond ±90 or ±180 pass through
     * unchanged.
     */
    private double lat;
    private double lng;
    /**
     * Epoch milliseconds.
     */
    private long timeAtPositionMillis;

    /**
     * Fields left unset keep Java defaults: 0 for each id, both coordinates and the time.
     */
    public RouteDef() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRaceId() {
        return raceId;
    }

    public void setRaceId(int raceId) {
        this.raceId = raceId;
    }

    public int getSailorId() {
        return sailorId;
    }

    public void setSailorId(int sailorId) {
        this.sailorId = sailorId;
    }

    public int getBoatId() {
        return boatId;
    }

    public void setBoatId(int boatId) {
        this.boatId = boatId;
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

    public long getTimeAtPositionMillis() {
        return timeAtPositionMillis;
    }

    public void setTimeAtPositionMillis(long timeAtPositionMillis) {
        this.timeAtPositionMillis = timeAtPositionMillis;
    }
}
