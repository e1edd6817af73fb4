/*
 * Exercises CourseDataModel against a running server through the library's networking. Each test
 * calls a model method, then waits with Await.until or Net.settle before reading the model's
 * LiveData. Course names carry a random UUID, so queries by name match only data from this run.
 * The created helper clears the created-course value before posting, so its wait cannot be met by
 * a value left from an earlier create on the same model. Error paths use Net.Monitor to record
 * failure callbacks and Net.offline to force a connection failure.
 */
package com.alvivik.beatlib.models;

import android.os.Parcel;

import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.CoursePoint;
import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.FixedMark;
import com.alvivik.beatlib.data.Lap;
import com.alvivik.testing.Await;
import com.alvivik.testing.Net;
import com.alvivik.testing.Races;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.alvivik.testing.Races.START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** CourseDataModel through the library's Retrofit code and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CourseDataModelTest {

    @Test
    public void createdCourseComesBackFromGetCourses() {
        CourseDataModel model = new CourseDataModel();
        CourseDef course = new CourseDef();
        // The random suffix keeps the name unique, so the name query below returns exactly one
        // course even when the server holds earlier runs.
        String name = "Harbour " + UUID.randomUUID();
        course.setCourseName(name);
        course.setStatus(CourseDef.COURSE_STATUS_PUBLIC);
        CoursePoint mark = new CoursePoint();
        mark.setName("Windward");
        mark.setCentreLat(50.1);
        mark.setCentreLong(-1.2);
        course.getCoursePoints().add(mark);

        model.createCourse(course);
        Await.until("the created course", () -> model.getCreatedCourse().getValue() != null);
        CourseDef created = model.getCreatedCourse().getValue();
        // Ids above zero show that the server assigned ids to both the course and its point.
        assertTrue(created.getCourseId() > 0);
        assertTrue(created.getCoursePoints().get(0).getId() > 0);

        DbCriteria criteria = new DbCriteria(-1);
        // The only filter is the unique name, so exactly one match is expected.
        criteria.getCriteriaList().add(new Criteria("courseName", "=", name));
        model.getCourses(criteria);
        Await.until("the course list", () -> model.getCourses().getValue() != null);
        ArrayList<CourseDef> found = model.getCourses().getValue();
        assertEquals(1, found.size());
        assertEquals(created.getCourseId(), found.get(0).getCourseId());
        assertEquals("Windward", found.get(0).getCoursePoints().get(0).getName());
    }

    @Test
    public void lapsRacesFixedMarksAndTheirTypes() {
        CourseDataModel model = new CourseDataModel();
        CourseDef course = created(model, "Laps " + UUID.randomUUID());
        // Puts a finished race on this course so that the laps and results queries below return
        // data.
        Races.finished(1, 1, course.getCourseId(), START);
        // The current course is set before getLaps, because the loaded laps list must be the very
        // object that course holds.
        model.setCurrentCourse(course);
        model.getLaps(Races.where("courseId", course.getCourseId()));
        model.getRaces(Races.where("courseId", course.getCourseId()));
        model.getFixedMarkTypes(new DbCriteria(-1));
        String name = "Pier " + UUID.randomUUID();
        model.getFixedMarks(Races.where("name", name));
        // All four requests are sent before a single settle, so their answers are checked
        // together.
        Net.settle();
        ArrayList<Lap> laps = model.getLapsLiveData().getValue();
        assertEquals(1, laps.get(0).getSailorId());
        assertEquals(4, laps.get(0).getLapRouteDef().size());
        assertSame(laps, model.getCurrentCourse().getLaps());
        assertEquals(course.getCourseId(), model.getResultsLiveData().getValue().get(0).getCourseId());
        assertEquals("Buoy", model.getFixedMarkTypeList().getValue().get(0).getFixedMarkType());
        // The fixed-mark query used a fresh name, so its list stays empty until the mark below is
        // created.
        assertEquals(0, model.getFixedMarkList().getValue().size());

        FixedMark mark = new FixedMark();
        mark.setName(name);
        mark.setLat(50.79);
        mark.setLng(-1.31);
        model.createFixedMark(mark);
        Net.settle();
        // After creation the loaded list holds the new mark with a server-assigned id.
        assertTrue(model.getFixedMarkList().getValue().get(0).getMarkId() > 0);

        // A model that never queried fixed marks still ends up with a list that holds the created
        // mark.
        CourseDataModel unloaded = new CourseDataModel();
        unloaded.createFixedMark(mark);
        Net.settle();
        assertEquals(name, unloaded.getFixedMarkList().getValue().get(0).getName());
    }

    @Test
    public void aCourseFromTheServerWithANewLapSurvivesAParcel() {
        CourseDataModel model = new CourseDataModel();
        CourseDef course = created(model, "Parcel " + UUID.randomUUID());
        Lap lap = new Lap();
        lap.setRaceId(7);
        course.getLaps().add(lap);
        // The server's course is written to a Parcel and read back through CREATOR.
        // setDataPosition(0) rewinds the parcel so reading starts at the first field.
        Parcel parcel = Parcel.obtain();
        course.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CourseDef back = (CourseDef) CourseDef.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(50.8, back.getCoursePoints().get(0).getCentreLat(), 0);
        // The helper set no start line, so the null start latitude must come through the parcel
        // unchanged, as must the server's creation time.
        assertNull(back.getCoursePoints().get(0).getStartLat());
        assertEquals(7, back.getLaps().get(0).getRaceId());
        assertEquals(course.getDateCreated().getMillis(), back.getDateCreated().getMillis());
    }

    @Test
    public void updateCourseReplacesTheCurrentCourseModifyCoursePublishes() {
        CourseDataModel model = new CourseDataModel();
        CourseDef course = created(model, "Update " + UUID.randomUUID());
        model.setCurrentCourse(course);
        course.setCourseName(course.getCourseName() + " renamed");
        // updateCourse sends the current course and stores the answer as a new object with the new
        // name, and it publishes nothing as an updated course.
        model.updateCourse();
        Net.settle();
        CourseDef stored = model.getCurrentCourse();
        assertTrue(stored != course);
        assertEquals(course.getCourseName(), stored.getCourseName());
        assertNull(model.getUpdatedCourse().getValue());
        CourseDef other = created(model, "Modify " + UUID.randomUUID());
        other.getCoursePoints().clear();
        // By contrast, modifyCourse publishes its result as a one-shot event and leaves the
        // current course as it was; the cleared point list comes back empty.
        model.modifyCourse(other);
        Net.settle();
        CourseDef modified = model.getUpdatedCourse().getValue().getContentIfNotHandled();
        assertEquals(other.getCourseName(), modified.getCourseName());
        assertEquals(0, modified.getCoursePoints().size());
        assertSame(stored, model.getCurrentCourse());
    }

    @Test
    public void errorsGoToTheMonitorOrTheErrorMessage() {
        CourseDataModel model = new CourseDataModel();
        Net.Monitor monitor = new Net.Monitor();
        model.addErrorMonitor(monitor);
        CourseDef unknown = new CourseDef();
        unknown.setCourseId(999_999);
        // An unknown id makes the modify fail with a 404, recorded as unauthorized. The offline
        // list query is then recorded as a connection failure with 503, in that order.
        model.modifyCourse(unknown);
        Net.settle();
        Net.offline(() -> model.getCourses(new DbCriteria(-1)));
        assertEquals(List.of("unauthorized 404 Not Found", "connection 503"), monitor.calls);
        // This failure is checked through the error message LiveData instead, whose text starts
        // with the 503 code.
        Net.offline(() -> model.getFixedMarkTypes(new DbCriteria(-1)));
        assertTrue(model.getErrorMessage().getValue().startsWith("503: Failed to connect"));
    }

    private static CourseDef created(CourseDataModel model, String name) {
        CourseDef course = new CourseDef();
        course.setCourseName(name);
        CoursePoint mark = new CoursePoint();
        mark.setPointType(2);
        mark.setCentreLat(50.8);
        mark.setCentreLong(-1.3);
        course.getCoursePoints().add(mark);
        // Clearing first keeps the wait below from returning a course left by an earlier create on
        // the same model.
        model.getCreatedCourse().setValue(null);
        model.createCourse(course);
        Await.until("the created course", () -> model.getCreatedCourse().getValue() != null);
        return model.getCreatedCourse().getValue();
    }
}
