/*
 * Checks RaceDataModel against the stub server. A race finished through Races.finished is read
 * back by its race id with getRaces, and then with getRacesWithResults and getResults issued
 * together. A last getResults call is made while Net.offline routes HTTPS to a dead proxy, and it
 * must reach the added ErrorMonitor as one connection failure.
 */
package com.alvivik.beatlib.models;

import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Results;
import com.alvivik.testing.Net;
import com.alvivik.testing.Races;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.alvivik.testing.Races.START;
import static org.junit.Assert.assertEquals;

/** RaceDataModel through the library's Retrofit code and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RaceDataModelTest {

    @Test
    public void racesRacesWithResultsAndResults() {
        Results done = Races.finished(4, 4, 0, START);
        DbCriteria ofRace = Races.where("raceId", done.getRaceId());
        RaceDataModel model = new RaceDataModel();
        model.getRaces(ofRace);
        Net.settle();
        assertEquals(4, model.getRaceLiveData().getValue().get(0).getRaceEntries().get(0).getSailorId());
        // Clearing the race LiveData means the next race assertion can only pass if
        // getRacesWithResults posted a fresh value, not the one getRaces left behind.
        model.getRaceLiveData().setValue(null);
        model.getRacesWithResults(ofRace);
        model.getResults(ofRace);
        Net.settle();
        assertEquals(done.getRaceId(), model.getRaceLiveData().getValue().get(0).getRaceId());
        Results result = model.getResultLiveData().getValue().get(0);
        assertEquals(done.getResultsId(), result.getResultsId());
        assertEquals(1, result.getLaps().size());

        Net.Monitor monitor = new Net.Monitor();
        model.addErrorMonitor(monitor);
        // The monitor is added after the online calls, so its single expected entry comes only
        // from this offline getResults.
        Net.offline(() -> model.getResults(ofRace));
        assertEquals(List.of("connection 503"), monitor.calls);
    }
}
