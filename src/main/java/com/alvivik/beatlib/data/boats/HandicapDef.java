/*
 * Holds one rating row as a plain Jackson bean with a no-argument constructor and a getter and
 * setter per property, and it skips unknown JSON properties.
 */
package com.alvivik.beatlib.data.boats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The handicap rating of one boat class in one handicap system.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HandicapDef {

    private int id;
    private int handicapSystemId;
    private String boatClass;
    /**
     * A double, so fractional ratings keep their fraction; it reads 0.0 until it is set or read
     * from JSON.
     */
    private double rating;

    public HandicapDef() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHandicapSystemId() {
        return handicapSystemId;
    }

    public void setHandicapSystemId(int handicapSystemId) {
        this.handicapSystemId = handicapSystemId;
    }

    public String getBoatClass() {
        return boatClass;
    }

    public void setBoatClass(String boatClass) {
        this.boatClass = boatClass;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }
}
