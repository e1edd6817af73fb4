package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * The server's answer to a completed-laps check for one race: how many laps are done and the
 * results so far.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultsWrapper {

    private int raceId;
    private int lapsCompleted;
    private ArrayList<Results> results = new ArrayList<>();

    public ResultsWrapper() {
    }

    public int getRaceId() {
        return raceId;
    }

    public void setRaceId(int raceId) {
        this.raceId = raceId;
    }

    public int getLapsCompleted() {
        return lapsCompleted;
    }

    public void setLapsCompleted(int lapsCompleted) {
        this.lapsCompleted = lapsCompleted;
    }

    public ArrayList<Results> getResults() {
        return results;
    }

    public void setResults(ArrayList<Results> results) {
        this.results = results;
    }
}
