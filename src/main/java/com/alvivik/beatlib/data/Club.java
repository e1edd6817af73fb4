package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A sailing club a user belongs to; races are organised by a club (RaceManager.organisationId).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Club {

    private int clubId;
    private String clubName;

    public Club() {
    }

    public int getClubId() {
        return clubId;
    }

    public void setClubId(int clubId) {
        this.clubId = clubId;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }
}
