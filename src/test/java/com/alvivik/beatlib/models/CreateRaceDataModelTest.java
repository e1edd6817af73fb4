/*
 * Runs CreateRaceDataModel through a whole race-building flow against the server, then through its
 * failure paths. The status LiveData is observed forever from the start, so every status posted is
 * captured in order and the final sequence can be compared exactly. The steps depend on earlier
 * ones. Results are added and the server initialised before competitors load, child races are set
 * before the parent is created, and the new course is set before createCourse.
 */
package com.alvivik.beatlib.models;

import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.CoursePoint;
import com.alvivik.beatlib.data.Results;
import com.alvivik.testing.Await;
import com.alvivik.testing.Net;
import com.alvivik.testing.Races;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static com.alvivik.beatlib.models.CreateRaceDataModel.*;
import static com.alvivik.testing.Races.START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** CreateRaceDataModel through the library's Retrofit code and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CreateRaceDataModelTest {

    @Test
    public void buildsAParentRaceWithItsRoutesCourseAndResults() {
        Results first = Races.finished(1, 1, 0, START);
        // The two races start one hour apart, 3,600,000 ms.
        Results second = Races.finished(2, 2, 0, START + 3_600_000);
        CreateRaceDataModel model = new CreateRaceDataModel();
        List<Integer> statuses = new ArrayList<>();
        // Every status posted is recorded, including the initial one, which the sequence check
        // below expects first.
        model.getStatus().observeForever(statuses::add);
        model.addResult(first);
        model.initRaceServer();
        Await.until("the competitors", () -> model.getRaceCompetitors().getValue() != null);
        assertEquals(first.getRaceId(), model.getRaceCompetitors().getValue().get(0).getRaceId());

        model.setChildRaces(new ArrayList<>(List.of(second.getRace())));
        model.createParentRace();
        Await.until("the parent update", () -> statuses.contains(PARENT_UPDATE_COMPLETE));
        model.getRaceRoutes();
        Await.until("the routes", () -> model.getRouteOverviews().getValue() != null);
        assertEquals(4, model.getRouteOverviews().getValue().get(0).getRoute().size());
        // The two arguments give colours in different forms: 2 gives the hex string #0000FF and 1
        // gives the name red.
        assertEquals("#0000FF", model.getRouteColour(2));
        assertEquals("red", model.getRouteColour(1));

        CourseDef course = new CourseDef();
        course.setCourseName("Parent course");
        // Start s, mark m1 and finish f; afterwards only m1 is in the marker map keyed by id, and
        // start and finish sit in their own lists.
        course.getCoursePoints().add(point(0, "s", 50.80));
        course.getCoursePoints().add(point(2, "m1", 50.81));
        course.getCoursePoints().add(point(1, "f", 50.82));
        model.setNewCourse(course);
        model.createCourse(true, false);
        Await.until("the race", () -> statuses.contains(RACE_CREATION_SUCCESSFUL));
        // After this create, the statuses must read initial, parent created, parent updated and
        // race created, with nothing else in between.
        assertEquals(List.of(INITIAL_STATE, PARENT_RACE_CREATED, PARENT_UPDATE_COMPLETE, RACE_CREATION_SUCCESSFUL), statuses);
        assertEquals(2, model.getResult().getValue().size());
        assertEquals(Set.of("m1"), model.getCourseMarkerList().keySet());
        assertEquals("s", model.getCourseStartPoint().get(0).getMarkerId());
        assertEquals("f", model.getCourseFinishPoint().get(0).getMarkerId());

        // M1 is accepted and later shows up as m1 at latitude 50.9, whereas m2 matches no point
        // and returns false.
        assertTrue(model.updateCoursePoint(point(2, "M1", 50.9)));
        assertFalse(model.updateCoursePoint(point(2, "m2", 50.9)));
        // The current m1 object is kept so the wait can tell when the server's copy replaces it.
        CoursePoint sent = model.getCourseMarkerList().get("m1");
        model.createCourse(false, true);
        Await.until("the server's copy of the course", () -> model.getCourseMarkerList().get("m1") != sent);
        assertEquals(50.9, model.getCourseMarkerList().get("m1").getCentreLat(), 0);
        // After the resend, the course still has three points and the start and finish lists hold
        // the course's own start and finish marks.
        assertEquals(3, model.getNewCourse().getCoursePoints().size());
        assertEquals(List.of(model.getNewCourse().getStartMark()), model.getCourseStartPoint());
        assertEquals(List.of(model.getNewCourse().getFinishMark()), model.getCourseFinishPoint());
        assertEquals(RACE_CREATION_SUCCESSFUL, (int) model.getStatus().getValue());
    }

    @Test
    public void failedFinishSetsRaceCreationFailed() {
        CreateRaceDataModel model = new CreateRaceDataModel();
        // Finishing with no race created fails and sets RACE_CREATION_FAILED.
        model.finishRace();
        Net.settle();
        assertEquals(RACE_CREATION_FAILED, (int) model.getStatus().getValue());
        Net.Monitor monitor = new Net.Monitor();
        // The monitor is added only after the first failure, so that failure is not among the
        // recorded calls.
        model.addErrorMonitor(monitor);
        // resetStatus clears the failed status so that each later check sees only the new result.
        model.resetStatus();
        Net.offline(model::finishRace);
        assertEquals(RACE_CREATION_FAILED, (int) model.getStatus().getValue());
        model.resetStatus();
        model.createCourse(false, true);
        model.finishRace();
        Net.settle();
        // The offline finish gives connection 503. The course creation and the second finish each
        // give a 404.
        assertEquals(List.of("connection 503", "unauthorized 404 Not Found", "unauthorized 404 Not Found"), monitor.calls);
    }

    private static CoursePoint point(int type, String markerId, double lat) {
        CoursePoint p = new CoursePoint();
        p.setPointType(type);
        p.setMarkerId(markerId);
        p.setName(markerId);
        p.setCentreLat(lat);
        p.setCentreLong(-1.3);
        p.setStartLat(lat);
        p.setStartLong(-1.3);
        p.setEndLat(lat);
        p.setEndLong(-1.29);
        return p;
    }
}
