/*
 * Holds one speed-and-course sample as a Jackson bean, filled through the no-argument constructor
 * and setters, with unknown properties skipped.
 */
package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A speed and course over ground sample of a sailor in a race.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpeedAndCourse {

    /**
     * Unlike RouteDef and TimedPosition, a sample has no boatId and no position, only the boat's
     * motion at one moment.
     */
    private int id;
    private int raceId;
    private int sailorId;
    /**
     * Speed over ground in knots.
     */
    private double speed;
    /**
     * Course over ground in degrees from north.
     */
    private double course;
    /**
     * Epoch milliseconds.
     */
    private long timeAtPositionMillis;

    /**
     * Unset numbers stay 0, so a sample that was never filled in looks the same as one with speed
     * 0 heading 0 degrees.
     */
    public SpeedAndCourse() {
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

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getCourse() {
        return course;
    }

    /**
     * Any double is stored as given; negative values or values of 360 and above are not wrapped or
     * rejected.
     */
    public void setCourse(double course) {
        this.course = course;
    }

    public long getTimeAtPositionMillis() {
        return timeAtPositionMillis;
    }

    public void setTimeAtPositionMillis(long timeAtPositionMillis) {
        this.timeAtPositionMillis = timeAtPositionMillis;
    }
}
