/*
 * Drives TrackingDataModel through a race's life on the stub server: createRace, position and
 * speed posts, finishRace, then lap, route, weather and equipment queries, and deletion of a
 * discarded attempt. The second test checks that getReadyToGenerateResults stays unset until a
 * final batch posts without error. It also checks that failing creates, position batches, finishes
 * and deletes reach the ErrorMonitor in call order, and that finishes and deletes set
 * COURSE_FAILED. Each step either awaits a LiveData value or calls Net.settle, so every queued
 * Retrofit call and its main-looper callback has run before the assertions read a value.
 */
package com.alvivik.beatlib.models;

import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Race;
import com.alvivik.beatlib.data.Results;
import com.alvivik.beatlib.data.SpeedAndCourse;
import com.alvivik.beatlib.data.TimedPosition;
import com.alvivik.beatlib.data.UpdateEquipRequest;
import com.alvivik.testing.Await;
import com.alvivik.testing.Net;
import com.alvivik.testing.Races;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.alvivik.beatlib.models.TrackingDataModel.COURSE_COMPLETED;
import static com.alvivik.beatlib.models.TrackingDataModel.COURSE_FAILED;
import static com.alvivik.testing.Races.START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** TrackingDataModel through the library's Retrofit code and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TrackingDataModelTest {

    @Test
    public void tracksARaceToItsResultsRouteEquipmentAndWeather() {
        TrackingDataModel model = new TrackingDataModel();
        model.createRace(Races.race(3, 3, 0, START));
        // createRace answers asynchronously, so the race and its server-assigned id are read only
        // once the LiveData holds a value.
        Await.until("the race", () -> model.getRaceLiveData().getValue() != null);
        Race race = model.getRaceLiveData().getValue();
        int id = race.getRaceId();
        assertTrue(id > 0);
        // Races.track with minutes 0 to 0 yields the single start position, posted on its own; the
        // later batch covers minutes 1 to 3, so the whole track spans three minutes.
        model.postPosition(Races.track(id, 3, 3, START, 0, 0).get(0));
        model.postSpeedAndCourse(speed(id, 0));
        // Speeds are posted once singly and once as a two-item list; after both, the speed
        // LiveData holds 2 entries, matching the list post.
        model.postSpeedAndCourse(new ArrayList<>(List.of(speed(id, 1), speed(id, 2))));
        model.postPositions(Races.track(id, 3, 3, START, 1, 3), true);
        Net.settle();
        assertEquals(2, model.getSpeedLiveData().getValue().size());

        model.finishRace(race);
        Net.settle();
        assertEquals(COURSE_COMPLETED, (int) model.getStatusLiveData().getValue());
        Results result = model.getResultsLiveData().getValue().get(0);
        // Positions run from START to START plus 3 minutes, so the elapsed time is 3 × 60,000 =
        // 180,000 ms.
        assertEquals(180_000, result.getElapsedTimeMillis());

        model.checkForLapsCompleted(race);
        model.getRouteOverview(Races.where("raceId", id));
        model.getWeatherAt(50.8, -1.3);
        UpdateEquipRequest change = new UpdateEquipRequest();
        change.setRaceId(id);
        change.setSailorId(3);
        change.setBoatId(1);
        // Moves sailor 3's result in this race onto boat 1; the recalculated result is read from
        // getUpdatedEquipmentLiveResults after Net.settle.
        model.updateEquipmentAndResults(change);
        Net.settle();
        assertEquals(1, model.getCompletedLapsLiveData().getValue().getLapsCompleted());
        // Four positions were posted, for minutes 0 to 3, so the route overview holds four points.
        assertEquals(4, model.getRouteOverviewLiveData().getValue().getRoute().size());
        assertEquals("50.8,-1.3", model.getWeatherLiveData().getValue().getName());
        Results moved = model.getUpdatedEquipmentLiveResults().getValue().getResult();
        assertEquals(1, moved.getBoatId());
        // The expected value is computed in int arithmetic: 180,000 × 1000 = 180,000,000, which
        // fits an int, and dividing by 1100 truncates to 163,636.
        assertEquals(180_000 * 1000 / 1100, moved.getCorrectedTimeMillis());

        // After the delete, the same route query returns no points, and the status stays
        // COURSE_COMPLETED, so a successful delete does not set COURSE_FAILED.
        model.deleteDiscardedAttempt(Races.where("raceId", id));
        Net.settle();
        model.getRouteOverview(Races.where("raceId", id));
        Net.settle();
        assertEquals(0, model.getRouteOverviewLiveData().getValue().getRoute().size());
        assertEquals(COURSE_COMPLETED, (int) model.getStatusLiveData().getValue());
    }

    @Test
    public void readyOnlyAfterTheFinalBatchAndFinishStatuses() {
        TrackingDataModel model = new TrackingDataModel();
        Net.Monitor monitor = new Net.Monitor();
        model.addErrorMonitor(monitor);
        Race broken = Races.race(4, 4, 0, START);
        // The null entry makes this create fail, while the second create supplies the race used
        // below; after one settle the LiveData holds the good race.
        broken.getRaceEntries().add(null);
        model.createRace(broken);
        model.createRace(Races.race(4, 4, 0, START));
        Net.settle();
        Race race = model.getRaceLiveData().getValue();
        int id = race.getRaceId();

        model.postPositions(Races.track(id, 4, 4, START, 0, 1), false);
        Net.settle();
        // A batch not marked final still puts its two points, minutes 0 and 1, into the position
        // LiveData but must leave the ready flag unset.
        assertEquals(2, model.getPositionLiveData().getValue().size());
        assertNull(model.getReadyToGenerateResults().getValue());
        ArrayList<TimedPosition> bad = Races.track(id, 4, 4, START, 2, 2);
        // A batch marked final that contains a null must fail, so the ready flag stays null.
        bad.add(null);
        model.postPositions(bad, true);
        Net.settle();
        assertNull(model.getReadyToGenerateResults().getValue());
        // Resending minutes 2 to 4 as the final batch sets ready to true; the third point of this
        // three-point batch is minute 4, START + 240,000.
        model.postPositions(Races.track(id, 4, 4, START, 2, 4), true);
        Net.settle();
        assertTrue(model.getReadyToGenerateResults().getValue());
        assertEquals(START + 240_000, model.getPositionLiveData().getValue().get(2).getTimeAtPositionMillis());

        // Finishing an unsaved Race sets COURSE_FAILED; finishing the real race afterwards returns
        // the status to COURSE_COMPLETED.
        model.finishRace(new Race());
        Net.settle();
        assertEquals(COURSE_FAILED, (int) model.getStatusLiveData().getValue());
        model.finishRace(race);
        Net.settle();
        assertEquals(COURSE_COMPLETED, (int) model.getStatusLiveData().getValue());
        // Positions span minutes 0 to 4, so the elapsed time is 4 × 60,000 = 240,000 ms.
        assertEquals(240_000, model.getResultsLiveData().getValue().get(0).getElapsedTimeMillis());
        model.deleteDiscardedAttempt(new DbCriteria(-1));
        Net.settle();
        assertEquals(COURSE_FAILED, (int) model.getStatusLiveData().getValue());
        // The status is reset first, so the offline finish is seen to set COURSE_FAILED itself
        // rather than leave the failed delete's value.
        model.getStatusLiveData().setValue(COURSE_COMPLETED);
        Net.offline(() -> model.finishRace(race));
        assertEquals(COURSE_FAILED, (int) model.getStatusLiveData().getValue());
        // There are five failing steps: the broken create, the batch with a null, the unsaved
        // finish, the delete with criteria -1, and the offline finish. The five entries are
        // expected in that call order, with nothing from the calls that succeed.
        assertEquals(List.of("server 500 Server Error", "unauthorized 2 Bad Request", "unauthorized 1 Not Found",
                "unauthorized 400 Bad Request", "connection 503"), monitor.calls);
    }

    /**
     * Builds a speed-and-course sample for sailor 3 at the given minute after START; the 60_000L
     * literal keeps minute × 60,000 in long arithmetic.
     */
    private static SpeedAndCourse speed(int raceId, int minute) {
        SpeedAndCourse s = new SpeedAndCourse();
        s.setRaceId(raceId);
        s.setSailorId(3);
        s.setSpeed(4.5);
        s.setCourse(90);
        s.setTimeAtPositionMillis(START + minute * 60_000L);
        return s;
    }
}
