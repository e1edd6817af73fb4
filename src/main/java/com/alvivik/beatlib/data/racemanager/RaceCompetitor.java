package com.alvivik.beatlib.data.racemanager;

import com.alvivik.beatlib.data.Race;
import com.alvivik.beatlib.data.RaceEntry;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A possible competitor of a race being set up: the entry and race it comes from and whether it is
 * selected.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RaceCompetitor {

    private int entryId;
    private RaceEntry entry;
    /**
     * May be null.
     */
    private Race race;
    private boolean selectedAsParticipant;

    public RaceCompetitor() {
    }

    public int getEntryId() {
        return entryId;
    }

    public void setEntryId(int entryId) {
        this.entryId = entryId;
    }

    public RaceEntry getEntry() {
        return entry;
    }

    public void setEntry(RaceEntry entry) {
        this.entry = entry;
    }

    public Race getRace() {
        return race;
    }

    public void setRace(Race race) {
        this.race = race;
    }

    public boolean isSelectedAsParticipant() {
        return selectedAsParticipant;
    }

    public void setSelectedAsParticipant(boolean selectedAsParticipant) {
        this.selectedAsParticipant = selectedAsParticipant;
    }
}
