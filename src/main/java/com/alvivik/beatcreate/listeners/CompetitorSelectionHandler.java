/*
 * Callback contract for a competitor being selected, deselected or chosen for its track, each
 * passed the affected RaceCompetitor.
 */
package com.alvivik.beatcreate.listeners;

import com.alvivik.beatlib.data.racemanager.RaceCompetitor;

public interface CompetitorSelectionHandler {
    void onCompetitorSelected(RaceCompetitor raceCompetitor);
    void onCompetitorDeSelected(RaceCompetitor raceCompetitor);
    void onCompetitorTrackSelected(RaceCompetitor raceCompetitor);
}
