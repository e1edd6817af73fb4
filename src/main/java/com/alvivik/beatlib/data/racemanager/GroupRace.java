package com.alvivik.beatlib.data.racemanager;

import com.alvivik.beatlib.data.Race;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One competitor's race within a race manager, with that race when the server sends it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupRace {

    private int raceId;
    private int sailorId;
    private int boatId;
    private int courseId;
    /**
     * Null when the server did not send the race.
     */
    private Race race;

    public GroupRace() {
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

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public Race getRace() {
        return race;
    }

    public void setRace(Race race) {
        this.race = race;
    }
}
