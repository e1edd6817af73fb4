package com.alvivik.beatlib.listeners.race;

import com.alvivik.beatlib.data.racemanager.RaceManager;

/**
 * Callback for a race manager picked from a race list.
 */
public interface RaceManagerSelectionHandler {
    void onRaceManagerSelected(RaceManager raceManager);
}
