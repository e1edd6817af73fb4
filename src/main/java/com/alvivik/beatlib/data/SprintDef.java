/*
 * Describes one sprint: the race, sailor and boat ids, start and end position ids, time and
 * distance, the route points, and rank, speed and wind figures. It is a JSON-only bean. Jackson
 * builds it through the no-argument constructor and setters, ignores unknown properties and
 * converts sprintDate with the custom DateTime helpers. Unlike Race and Results, it does not
 * implement Parcelable.
 */
package com.alvivik.beatlib.data;

import com.alvivik.beatlib.helpers.CustomDateTimeDeserializer;
import com.alvivik.beatlib.helpers.CustomDateTimeSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;

import org.joda.time.DateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SprintDef {
    private int id;
    private int raceId;
    private int sailorId;
    private int boatId;
    /**
     * Start and end position ids are stored as plain ints; nothing in this class checks them
     * against sprintRoute.
     */
    private int startPositionId;
    private int endPositionId;
    /**
     * sprintTime is an int while the corrected and formatted times are strings, so both text forms
     * are stored as given and not computed here.
     */
    private int sprintTime;
    private double sprintDistance;
    /**
     * Serialized and parsed by the custom DateTime helpers in both directions.
     */
    @JsonDeserialize(using=CustomDateTimeDeserializer.class)
    @JsonSerialize(using=CustomDateTimeSerializer.class)
    private DateTime sprintDate;
    private String sprintTimeCorrected;
    private String sprintTimeFormatted;
    /**
     * The constructor sets this to an empty list, so a sprint without route points iterates as
     * empty; setSprintRoute can still replace it with null.
     */
    private ArrayList<RouteDef> sprintRoute;
    private User sailor;
    private Boat boat;
    /**
     * A stored value only; nothing in this class computes the rank.
     */
    private int rank;
    private double sprintMaxSpeed;
    /**
     * Wind strength and direction are bare ints with the same names and types as the fields in
     * Race.
     */
    private int windStrength;
    private int windDirection;
    private double sprintAveSpeed;

    /**
     * Jackson needs this no-argument constructor, and it also gives sprintRoute its starting empty
     * list.
     */
    public SprintDef(){
        sprintRoute = new ArrayList<RouteDef>();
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

    public int getStartPositionId() {
        return startPositionId;
    }

    public void setStartPositionId(int startPositionId) {
        this.startPositionId = startPositionId;
    }

    public int getEndPositionId() {
        return endPositionId;
    }

    public void setEndPositionId(int endPositionId) {
        this.endPositionId = endPositionId;
    }

    public int getSprintTime() {
        return sprintTime;
    }

    public void setSprintTime(int sprintTime) {
        this.sprintTime = sprintTime;
    }

    public double getSprintDistance() {
        return sprintDistance;
    }

    public void setSprintDistance(double sprintDistance) {
        this.sprintDistance = sprintDistance;
    }

    public DateTime getSprintDate() {
        return sprintDate;
    }

    public void setSprintDate(DateTime sprintDate) {
        this.sprintDate = sprintDate;
    }

    public String getSprintTimeCorrected() {
        return sprintTimeCorrected;
    }

    public void setSprintTimeCorrected(String sprintTimeCorrected) {
        this.sprintTimeCorrected = sprintTimeCorrected;
    }

    public String getSprintTimeFormatted() {
        return sprintTimeFormatted;
    }

    public void setSprintTimeFormatted(String sprintTimeFormatted) {
        this.sprintTimeFormatted = sprintTimeFormatted;
    }

    public ArrayList<RouteDef> getSprintRoute() {
        return sprintRoute;
    }

    public void setSprintRoute(ArrayList<RouteDef> sprintRoute) {
        this.sprintRoute = sprintRoute;
    }

    public User getSailor() {
        return sailor;
    }

    public void setSailor(User sailor) {
        this.sailor = sailor;
    }

    public Boat getBoat() {
        return boat;
    }

    public void setBoat(Boat boat) {
        this.boat = boat;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public double getSprintMaxSpeed() {
        return sprintMaxSpeed;
    }

    public void setSprintMaxSpeed(double sprintMaxSpeed) {
        this.sprintMaxSpeed = sprintMaxSpeed;
    }

    public int getWindStrength() {
        return windStrength;
    }

    public void setWindStrength(int windStrength) {
        this.windStrength = windStrength;
    }

    public int getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(int windDirection) {
        this.windDirection = windDirection;
    }

    public double getSprintAveSpeed() {
        return sprintAveSpeed;
    }

    public void setSprintAveSpeed(double sprintAveSpeed) {
        this.sprintAveSpeed = sprintAveSpeed;
    }
}
