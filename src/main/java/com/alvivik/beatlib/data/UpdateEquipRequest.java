package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Asks the server to change the boat a sailor used in a race and recompute that result; the answer
 * carries the updated result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateEquipRequest {

    private int raceId;
    private int sailorId;
    private int boatId;
    private Results result;

    public UpdateEquipRequest() {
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

    public Results getResult() {
        return result;
    }

    public void setResult(Results result) {
        this.result = result;
    }
}
