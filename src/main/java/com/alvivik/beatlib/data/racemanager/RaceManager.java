package com.alvivik.beatlib.data.racemanager;

import com.alvivik.beatlib.data.Race;
import com.alvivik.beatlib.data.Results;
import com.alvivik.beatlib.helpers.CustomDateTimeDeserializer;
import com.alvivik.beatlib.helpers.CustomDateTimeSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * A race with several competitors: its details, the parent race holding the course, one GroupRace
 * per competitor and the results so far.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RaceManager {

    /**
     * 0 until the server has stored it.
     */
    private int id;
    /**
     * The text fields start empty, never null, so a new race manager can be checked by length.
     */
    private String raceName = "";
    private String description = "";
    /**
     * "Published", "Pending" or "Deleted"; empty until chosen.
     */
    private String status = "";
    /**
     * The clubId of the organising club; 0 when none is chosen.
     */
    private int organisationId;
    /**
     * Goes through the custom Joda serializer pair, as Race's dates do.
     */
    @JsonSerialize(using = CustomDateTimeSerializer.class)
    @JsonDeserialize(using = CustomDateTimeDeserializer.class)
    private DateTime raceDate;
    private Race parentRace;
    private int parentRaceId;
    private int courseId;
    /**
     * Both lists start empty rather than null.
     */
    private ArrayList<GroupRace> groupRaces = new ArrayList<>();
    private ArrayList<Results> results = new ArrayList<>();

    public RaceManager() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRaceName() {
        return raceName;
    }

    public void setRaceName(String raceName) {
        this.raceName = raceName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getOrganisationId() {
        return organisationId;
    }

    public void setOrganisationId(int organisationId) {
        this.organisationId = organisationId;
    }

    public DateTime getRaceDate() {
        return raceDate;
    }

    public void setRaceDate(DateTime raceDate) {
        this.raceDate = raceDate;
    }

    public Race getParentRace() {
        return parentRace;
    }

    public void setParentRace(Race parentRace) {
        this.parentRace = parentRace;
    }

    public int getParentRaceId() {
        return parentRaceId;
    }

    public void setParentRaceId(int parentRaceId) {
        this.parentRaceId = parentRaceId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public ArrayList<GroupRace> getGroupRaces() {
        return groupRaces;
    }

    public void setGroupRaces(ArrayList<GroupRace> groupRaces) {
        this.groupRaces = groupRaces;
    }

    public ArrayList<Results> getResults() {
        return results;
    }

    public void setResults(ArrayList<Results> results) {
        this.results = results;
    }
}
