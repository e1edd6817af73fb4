/*
 * Drives the course and race screens through Robolectric as a user would, with taps, long presses,
 * drags and swipes on real views, against a stub server that the tests also call directly to seed
 * data and to read back what was saved. Each test starts an activity with start, which sets the
 * activity and controller fields that every helper reads. Navigation is checked through the nav
 * host's current destination, and the visible screen is the last child fragment of the nav host.
 * Map checks read markers and polylines off the GoogleMap, and touches are placed by projecting a
 * LatLng to screen pixels. Every helper drains the main looper after acting, so assertions see the
 * result.
 */
package com.alvivik.beatcreate.ui.course;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.data.MapMarker;
import com.alvivik.beatcreate.listeners.WebSocketRaceHandler;
import com.alvivik.beatcreate.sockets.WebSocketClient;
import com.alvivik.beatcreate.start.SignIn;
import com.alvivik.beatcreate.ui.home.CourseHomeActivity;
import com.alvivik.beatcreate.ui.home.RaceOptionsActivity;
import com.alvivik.beatcreate.ui.map.MapOverlayFragment;
import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.CoursePoint;
import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.maps.GoogleMapsFragment;
import com.alvivik.beatlib.data.Race;
import com.alvivik.beatlib.data.Results;
import com.alvivik.beatlib.data.racemanager.RaceManager;
import com.alvivik.beatlib.server.GetBeatCreateService;
import com.alvivik.beatlib.server.GetCourseService;
import com.alvivik.beatlib.server.GetRaceService;
import com.alvivik.beatlib.server.GetTrackingService;
import com.alvivik.beatlib.utils.Utilities;
import com.alvivik.beatlib.server.NetworkingInstance;
import com.alvivik.testing.Await;
import com.alvivik.testing.Net;
import com.alvivik.testing.Races;
import com.alvivik.testing.Views;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapContents;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.textfield.TextInputLayout;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course screens used as a user uses them, against the stub server, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {
    /**
     * Set by start and read by every view and navigation helper, so a test must call start before
     * any of them.
     */
    private FragmentActivity activity;
    /**
     * Kept so a test can take the activity through pause, stop, start and resume.
     */
    private ActivityController<? extends FragmentActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Every test starts signed in, with fine location granted and a simulated GPS fix at
        // (50.82, -1.29). A mark added with the add-mark button lands on that fix.
        SignIn.signIn(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps(50.82, -1.29);
    }

    @After
    public void tearDown() {
        // Waits for any snackbar to go so none carries over to the next test.
        Await.snackbarsGone();
    }

    @Test
    public void createdCourseIsStoredWithItsLinesAndMarks() throws Exception {
        start(CourseHomeActivity.class);
        click(R.id.createCourseButton);
        click(R.id.addEditCourseMarkButton);
        // The course name is checked before the map opens, so an empty name keeps the form up with
        // this error.
        assertEquals("This is a required field", ((TextInputLayout) find(R.id.courseName)).getError().toString());
        String name = "Create " + UUID.randomUUID();
        type(R.id.courseName, name);
        click(R.id.addEditCourseMarkButton);
        // With a name filled in, the same button opens the map overlay.
        assertEquals(R.id.mapOverlayFragment, dest());

        // Four line marks, two start and two finish, placed by long press.
        startAndFinishLines();
        click(R.id.addMarkButton);
        fillMark("Windward", R.id.markTypeMark);
        // The four line marks plus Windward make five, and Windward is fifth at the GPS fix
        // because the add-mark button places it there.
        List<Marker> shown = courseMarks();
        assertEquals(5, shown.size());
        assertEquals(new LatLng(50.82, -1.29), shown.get(4).getPosition());

        click(R.id.saveCourseButton);
        // Saving leaves the map, so the test waits until the course form is showing again.
        Await.until("back to the form", () -> dest() == R.id.courseHomeFragment);
        assertTrue(shows("Course Created"));
        CourseDef stored = course(name);
        // The five map marks are stored as three points, because each pair of line marks becomes
        // one line.
        assertEquals(3, stored.getCoursePoints().size());
        CoursePoint startLine = stored.getCoursePoints().get(0);
        // Type 0 is the start line, and its end longitude -1.28 comes from S2, the second start
        // mark.
        assertEquals(0, startLine.getPointType());
        assertEquals(-1.28, startLine.getEndLong(), 1e-3);
        assertEquals("Windward", stored.getCoursePoints().get(1).getName());
        // Type 1 is the finish line, stored after the mark.
        assertEquals(1, stored.getCoursePoints().get(2).getPointType());

        // A second course created in the same activity is the one the form shows once it is stored.
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Runs the back navigation before the form is used again.
        idle();
        click(R.id.createCourseButton);
        String second = "Create " + UUID.randomUUID();
        type(R.id.courseName, second);
        click(R.id.addEditCourseMarkButton);
        startAndFinishLines();
        click(R.id.saveCourseButton);
        Await.until("back to the form", () -> dest() == R.id.courseHomeFragment);
        // The form now shows the second name, not the first course's.
        assertEquals(second, text(R.id.courseName));
    }

    @Test
    public void editedDetailsAndMarksAreStored() throws Exception {
        String name = "Edit " + UUID.randomUUID();
        storeCourse(name);
        start(CourseHomeActivity.class);
        // Opening a stored course from the list brings up its details in the course form.
        openCourse(name);
        assertEquals(R.id.courseHomeFragment, dest());
        assertEquals(name, text(R.id.courseName));
        type(R.id.courseDescription, "Moved");
        click(R.id.saveCourseButton);
        Await.until("Course Updated", () -> shows("Course Updated"));

        click(R.id.addEditCourseMarkButton);
        // The seeded course has a start line, a mark and a finish line, shown as two marks per
        // line plus Windward, which makes five.
        assertEquals(5, courseMarks().size());
        // A short tap on the stored Windward position opens that mark for editing.
        touch(new LatLng(50.84, -1.29), false);
        assertEquals("Windward", text(R.id.courseMarkName));
        type(R.id.courseMarkName, "Top");
        click(R.id.saveMarkButton);
        // Renaming keeps the count at five, so the edit replaces the mark and adds none.
        assertEquals(5, courseMarks().size());
        touch(marker("Top").getPosition(), false);
        // Deleting Top removes it from the map, which leaves four.
        click(R.id.deleteMarkButton);
        assertEquals(4, courseMarks().size());
        // A long press on S2's place at (50.80, -1.28) starts a drag that moves that end of the
        // start line to (50.81, -1.27).
        drag(new LatLng(50.80, -1.28), new LatLng(50.81, -1.27));

        click(R.id.saveCourseButton);
        Await.until("back to the form", () -> dest() == R.id.courseHomeFragment);
        CourseDef stored = course(name);
        assertEquals("Moved", stored.getDescription());
        // Still three points: the deleted mark is kept in storage but marked inactive, as the last
        // check shows.
        assertEquals(3, stored.getCoursePoints().size());
        CoursePoint start = stored.getCoursePoints().get(0), mark = stored.getCoursePoints().get(1);
        // The start line's end latitude follows the drag to 50.81, and its marker id stays
        // "Start".
        assertEquals(50.81, start.getEndLat(), 1e-3);
        assertEquals("Start", start.getMarkerId());
        assertEquals("Top", mark.getName());
        assertFalse(mark.isActive());
    }

    @Test
    public void shareSendsTheCourseLink() throws Exception {
        String name = "Share " + UUID.randomUUID();
        int id = storeCourse(name).getCourseId();
        start(CourseHomeActivity.class);
        openCourse(name);
        click(R.id.shareCourseButton);
        // Share starts a chooser wrapping an ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text holds the course page link with this course's id, followed by a newline.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("course.html?courseId=" + id + "\n"));
    }

    @Test
    public void swipeLeftDeletesTheCourse() throws Exception {
        String name = "Swipe " + UUID.randomUUID();
        storeCourse(name);
        start(CourseHomeActivity.class);
        click(R.id.editCourseButton);
        RecyclerView list = courseList();
        View row = row(list, name);
        // The swipe runs along the middle of the row, and its x positions are fractions of the
        // list width.
        float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
        long t = SystemClock.uptimeMillis();
        // Down at 90% of the width, then eight moves 10% further left every 20 ms, then up at 10%,
        // so the row is dragged left across 80% of the list.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // Two seconds of looper time let the swipe animation and the delete run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Deleted", ((TextView) row(list, name).findViewById(R.id.courseStatusLabel)).getText().toString());
        // Waits for the network calls to finish, then checks that the server also holds the
        // Deleted status.
        Net.settle();
        assertEquals("Deleted", course(name).getStatus());
    }

    @Test
    public void pickedPastTracksAreDrawnAndTrimmedByTheSlider() throws Exception {
        // t0 is 3650 days from now, and the second track starts one day later, so the two list
        // rows show different dates.
        long t0 = System.currentTimeMillis() + 3650L * 86_400_000L;
        pastTrack(t0, -1.40);
        pastTrack(t0 + 86_400_000L, -1.42);

        start(CourseHomeActivity.class);
        click(R.id.createCourseButton);
        type(R.id.courseName, "Overlay");
        click(R.id.addEditCourseMarkButton);
        click(R.id.selectTracksButton);
        // The track list is the visible screen now, and each row is matched by its formatted date.
        RecyclerView list = current().getView().findViewById(R.id.trackListView);
        // The same pattern formats t0 here, so the text matches the date shown in the row.
        View picked = row(list, R.id.trackDateField, new SimpleDateFormat("dd/MM/yyy").format(new Date(t0)));
        picked.performClick();
        // Two taps but only one polyline afterwards, so a second tap while the route is loading
        // adds nothing.
        picked.performClick(); // a second tap before the route arrives adds nothing more
        Await.until("the map", () -> dest() == R.id.mapOverlayFragment);
        List<Polyline> lines = MapContents.polylines(map());
        assertEquals(1, lines.size());
        // The route starts where pastTrack puts the first point, at (50.70, -1.40).
        assertEquals(new LatLng(50.70, -1.40), lines.get(0).getPoints().get(0));
        int whole = lines.get(0).getPoints().size();
        // Every point of the route must project inside the map view, so the camera shows the whole
        // track.
        View mapView = mapsFragment().getView().findViewById(R.id.mapView);
        for (LatLng point : lines.get(0).getPoints()) {
            Point p = map().getProjection().toScreenLocation(point);
            assertTrue(point + " in view", p.x >= 0 && p.x <= mapView.getWidth() && p.y >= 0 && p.y <= mapView.getHeight());
        }

        // The slider for trimming the track end is visible once a track is drawn.
        RangeSlider slider = find(R.id.endTrackSlider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The app goes to the background and comes back: the slider still trims the route.
        controller.pause().stop();
        // The activity goes back to started and resumed, and the looper is drained before the
        // slider is touched.
        controller.start().resume();
        idle();
        // The right thumb is dragged from the right edge to the middle, which moves the track's
        // end back by about half.
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() - 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth() / 2f, y, 0));
        idle();
        int trimmed = MapContents.polylines(map()).get(0).getPoints().size();
        // The trimmed route keeps at least one point and loses more than five.
        assertTrue(trimmed > 0 && trimmed < whole - 5);
        // The label formatter is a private field of the slider's superclass, so it is read through
        // reflection.
        Field f = RangeSlider.class.getSuperclass().getDeclaredField("formatter");
        f.setAccessible(true);
        // A slider value of 1 is labelled as t0 plus one minute, so slider values count minutes
        // from the start of the track.
        assertEquals(Utilities.formatShortTime(new DateTime(t0 + 60_000L)), ((LabelFormatter) f.get(slider)).getFormattedValue(1f));

        // A second track is picked through the same list.
        click(R.id.selectTracksButton);
        list = current().getView().findViewById(R.id.trackListView);
        row(list, R.id.trackDateField, new SimpleDateFormat("dd/MM/yyy").format(new Date(t0 + 86_400_000L))).performClick();
        Await.until("the map", () -> dest() == R.id.mapOverlayFragment);
        lines = MapContents.polylines(map());
        assertEquals(2, lines.size());
        // The first track is redrawn gray, and the newly picked track, one day later and starting
        // at -1.42, is red.
        assertEquals(Color.GRAY, lines.get(0).getColor());
        assertEquals(-1.40, lines.get(0).getPoints().get(0).longitude, 1e-9);
        assertEquals(Color.RED, lines.get(1).getColor());
        assertEquals(-1.42, lines.get(1).getPoints().get(0).longitude, 1e-9);
    }

    /** A finished race of the user's with a 20-point track northwards from (50.70, lng), a minute apart from t0. */
    private static void pastTrack(long t0, double lng) throws Exception {
        GetRaceService races = NetworkingInstance.getNetworkInstance().create(GetRaceService.class);
        // The race is added on the server at t0, then its positions are added in one batch, and
        // then the race is finished.
        Race race = races.addRace(Races.race(1, 1, 0, t0)).execute().body();
        NetworkingInstance.getNetworkInstance().create(GetTrackingService.class)
                .addBatchPositions(Races.track(race.getRaceId(), 1, 1, t0, 0, 19, 50.70, lng)).execute();
        races.finishRace(race).execute();
    }

    @Test
    public void marksAreEditedLiveWithAnotherClient() throws Exception {
        String name = "Live " + UUID.randomUUID();
        // A multi-entry race whose parent race uses a freshly stored course, so the course has the
        // usual five marks.
        RaceManager rm = new RaceManager();
        rm.setRaceName(name);
        rm.setStatus("Open");
        rm.setOrganisationId(1);
        rm.setRaceDate(new DateTime());
        rm.setParentRace(new Race());
        rm.getParentRace().setCourseId(storeCourse(name).getCourseId());
        rm = NetworkingInstance.getNetworkInstance().create(GetBeatCreateService.class).createMultiEntryRace(rm).execute().body();
        // The race's live channel is "RaceUpdates_" plus the race manager id, and the second
        // client listens there for markers and created courses.
        String channel = "RaceUpdates_" + rm.getId();
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        WebSocketClient other = new WebSocketClient(new URI(Utilities.getWsUrl() + "ws"), channel, true);
        other.addWebSocketRaceHandler(new WebSocketRaceHandler() {
            @Override public void onResultUpdateReceived(Results results) { }
            @Override public void onConnectionGone() { }
            @Override public void onCourseCreateReceived(CourseDef courseDef) { received.add(courseDef); }
            @Override public void onMapMarkerUpdateReceived(MapMarker mapMarker) { received.add(mapMarker); }
        });
        other.connect();
        try {
            start(RaceOptionsActivity.class);
            click(R.id.editRaceButton);
            row(find(R.id.raceListView), R.id.raceNameLabel, name).performClick();
            idle();
            // The positive button of the course dialog opens the race's course on the map.
            courseOnMap(DialogInterface.BUTTON_POSITIVE);
            assertEquals(5, courseMarks().size());

            // A mark added by long press is sent to the other client, which gets it within ten
            // seconds.
            addMark(new LatLng(50.86, -1.29), "Gybe", R.id.markTypeMark);
            // Nothing else has been queued yet, so the first item is the Gybe marker.
            MapMarker gybe = (MapMarker) received.poll(10, TimeUnit.SECONDS);
            assertEquals("Gybe", gybe.getTitle());
            MapMarker leeward = new MapMarker();
            leeward.setTitle("Leeward");
            leeward.setMarkType(2);
            leeward.setPosition(new LatLng(50.78, -1.29));
            send(other, channel, leeward);
            // The received Gybe is moved and sent back, and the app must apply the move to its
            // existing marker.
            gybe.setPosition(new LatLng(50.87, -1.28));
            send(other, channel, gybe);
            MapMarker windward = (MapMarker) marker("Windward").getTag();
            // A copy of Windward is made by a JSON round trip from the map marker's tag. Its
            // position is set from the tag and it is flagged deleted, so sending it should remove
            // Windward from the map.
            MapMarker gone = JSON.readValue(JSON.writeValueAsString(windward), MapMarker.class);
            gone.setPosition(windward.getPosition());
            gone.setDeleted(true);
            send(other, channel, gone);
            // Waits until all three edits from the other client show: Leeward added, Windward
            // removed, Gybe moved.
            Await.until("the other client's marks", () -> marker("Leeward") != null && marker("Windward") == null
                    && new LatLng(50.87, -1.28).equals(marker("Gybe").getPosition()));

            click(R.id.saveCourseButton);
            // Saving broadcasts the created course, and it is the only item left in the queue.
            Await.until("the created course at the other client", () -> !received.isEmpty());
            CourseDef created = (CourseDef) received.poll();
            assertEquals(name, created.getCourseName());
            Await.until("the race form", () -> dest() == R.id.raceHomeFragment);
            // The neutral button of the course dialog opens the map again from the race form.
            courseOnMap(DialogInterface.BUTTON_NEUTRAL);
            // The other client announces the course as created, and the open map reports that
            // another user saved it.
            other.sendMsg(channel, "CourseCreated", JSON.writeValueAsString(created), "k");
            Await.until("the saved message", () -> shows("Course has been saved by another user"));
        } finally {
            other.close();
        }
    }

    @Test
    public void courseListShowsNewestFirstAndLoadsTheNextPageAtItsEnd() throws Exception {
        String newest = "";
        // Eleven courses are stored, and the last one stored is expected at the top of the list.
        for (int i = 0; i < 11; i++) newest = storeCourse("Page " + UUID.randomUUID()).getCourseName();
        start(CourseHomeActivity.class);
        click(R.id.editCourseButton);
        RecyclerView list = courseList();
        row(list, newest);
        // Waiting for the newest row means the first page has loaded, and it holds ten courses.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(newest, ((TextView) list.getChildAt(0).findViewById(R.id.courseNameLabel)).getText().toString());
        // Scrolling far past the end reaches the last row, and that asks for the next page.
        list.scrollBy(0, 100_000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Await.until("the next page", () -> list.getAdapter().getItemCount() > 10);
    }

    @Test
    public void saveNeedsExactlyTwoLiveStartAndTwoLiveFinishMarks() throws Exception {
        start(CourseHomeActivity.class);
        click(R.id.createCourseButton);
        String name = "Checks " + UUID.randomUUID();
        type(R.id.courseName, name);
        click(R.id.addEditCourseMarkButton);
        // Saving with no marks at all still shows the too-many-starts alert, so the check fails on
        // zero start marks as well.
        click(R.id.saveCourseButton);
        assertAlert(R.string.alert_too_many_starts);
        startAndFinishLines();
        // Deleting F2 leaves two start marks and one finish mark.
        touch(marker("F2").getPosition(), false);
        click(R.id.deleteMarkButton);
        click(R.id.saveCourseButton);
        assertAlert(R.string.alert_too_many_finishes);
        // A failed check leaves the map open and the save button enabled.
        assertEquals(R.id.mapOverlayFragment, dest());

        // A deleted mark and a new one in its place: each line pairs its two live marks.
        touch(marker("S1").getPosition(), false);
        // S1 is deleted, and S3 and F3 are added in place of S1 and F2.
        click(R.id.deleteMarkButton);
        addMark(new LatLng(50.79, -1.30), "S3", R.id.markTypeStart);
        addMark(new LatLng(50.77, -1.28), "F3", R.id.markTypeFinish);
        click(R.id.saveCourseButton);
        Await.until("back to the form", () -> dest() == R.id.courseHomeFragment);
        List<CoursePoint> points = course(name).getCoursePoints();
        // No turning mark was added, so only the start and finish lines are stored.
        assertEquals(2, points.size());
        // The start line runs from the remaining mark S2 (longitude -1.28) to the new S3 (latitude
        // 50.79), and the finish line ends at F3 (latitude 50.77).
        assertEquals(-1.28, points.get(0).getStartLong(), 1e-3);
        assertEquals(50.79, points.get(0).getEndLat(), 1e-3);
        assertEquals(1, points.get(1).getPointType());
        assertEquals(50.77, points.get(1).getEndLat(), 1e-3);
    }

    @Test
    public void trackListClosedBeforeItsRequestFailsLeavesTheMapOpen() {
        start(CourseHomeActivity.class);
        click(R.id.createCourseButton);
        type(R.id.courseName, "Offline");
        click(R.id.addEditCourseMarkButton);
        FragmentManager fm = current().getParentFragmentManager();
        // The list opens and asks for its first page, and is closed before the failure arrives.
        Net.offline(() -> {
            // Opening the list and popping back both run while offline, so the first page's
            // request fails only after the list is closed.
            find(R.id.selectTracksButton).performClick();
            fm.executePendingTransactions();
            Navigation.findNavController(activity, R.id.nav_host_fragment).popBackStack();
            fm.executePendingTransactions();
        });
        // The failure of the closed list must not move the app off the map.
        assertEquals(R.id.mapOverlayFragment, dest());
    }

    // ---- helpers ----

    private static void gps(double lat, double lng) {
        // The fix is stamped with the current time and handed to the LocationManager shadow.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    private void start(Class<? extends FragmentActivity> cls) {
        // setup runs the activity through create, start, resume and visible, and the looper is
        // then drained.
        activity = (controller = Robolectric.buildActivity(cls).setup()).get();
        idle();
    }

    private static void idle() {
        // Runs every task posted to the main looper, including those posted by the tasks it runs.
        shadowOf(getMainLooper()).idle();
    }

    private int dest() {
        // The current destination of the activity's nav host, compared with destination ids in the
        // tests.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    private Fragment current() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The last child fragment of the nav host is taken as the screen on show.
        List<Fragment> all = host.getChildFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    private <T extends View> T find(int id) {
        // Looks up views only in the current screen, so ids repeated on screens behind it are not
        // found.
        return current().getView().findViewById(id);
    }

    private void click(int id) {
        // Clicks and then drains the looper, so a navigation or dialog the click starts is done
        // before the next step.
        find(id).performClick();
        idle();
    }

    private GoogleMapsFragment mapsFragment() {
        // The map lives in a child fragment tagged "mapTag" in the map overlay, and the map is
        // created asynchronously, so the helper waits for it.
        GoogleMapsFragment f = (GoogleMapsFragment) ((MapOverlayFragment) current()).getChildFragmentManager().findFragmentByTag("mapTag");
        Await.until("the map", () -> f.getMap() != null);
        return f;
    }

    private GoogleMap map() {
        return mapsFragment().getMap();
    }

    private void touch(LatLng at, boolean longPress) {
        // Projects the LatLng to map-view pixels and sends down and up events there.
        View mapView = mapsFragment().getView().findViewById(R.id.mapView);
        Point p = map().getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // A second of looper time between down and up turns the touch into a long press, and
        // without it the touch is a tap.
        if (longPress) shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle();
    }

    private void addMark(LatLng at, String name, int type) {
        // A long press on empty map opens the mark form.
        touch(at, true);
        assertEquals(R.id.courseAlertFragment, dest());
        fillMark(name, type);
    }

    private void startAndFinishLines() {
        // Two start marks along latitude 50.80 and two finish marks along 50.76, each pair from
        // longitude -1.30 to -1.28.
        addMark(new LatLng(50.80, -1.30), "S1", R.id.markTypeStart);
        addMark(new LatLng(50.80, -1.28), "S2", R.id.markTypeStart);
        addMark(new LatLng(50.76, -1.30), "F1", R.id.markTypeFinish);
        addMark(new LatLng(50.76, -1.28), "F2", R.id.markTypeFinish);
    }

    /**
     * The type argument is the view id of the mark-type choice to click.
     */
    private void fillMark(String name, int type) {
        assertEquals(R.id.courseAlertFragment, dest());
        type(R.id.courseMarkName, name);
        click(type);
        click(R.id.saveMarkButton);
        assertEquals(R.id.mapOverlayFragment, dest());
        // Waits for the map to be ready again before the caller reads it.
        map();
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    private static void send(WebSocketClient client, String channel, MapMarker marker) throws Exception {
        // The marker id is sent as the message key.
        client.sendMsg(channel, "CourseMarker", JSON.writeValueAsString(marker), marker.getMarkerId());
    }

    /** The course's marks on the map; the server's available fixed marks are drawn there too. */
    private List<Marker> courseMarks() {
        // Only markers tagged with a MapMarker count, so the server's fixed marks drawn on the
        // same map are left out.
        List<Marker> marks = new ArrayList<>();
        for (Marker m : MapContents.markers(map())) if (m.getTag() instanceof MapMarker) marks.add(m);
        return marks;
    }

    private Marker marker(String title) {
        // The first marker with this title, or null if none is drawn.
        for (Marker m : MapContents.markers(map())) if (title.equals(m.getTitle())) return m;
        return null;
    }

    private void assertAlert(int message) {
        // The alert's message must be exactly the given string resource.
        assertEquals(activity.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The save button stays enabled after a failed check.
        assertTrue(find(R.id.saveCourseButton).isEnabled());
    }

    private void courseOnMap(int choice) {
        // The course button asks in a dialog, and the given button decides how the course opens.
        click(R.id.courseButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(choice).performClick();
        idle();
        assertEquals(R.id.mapOverlayFragment, dest());
    }

    /**
     * Sets the text of the EditText inside the TextInputLayout and does not drain the looper.
     */
    private void type(int id, String text) {
        ((TextInputLayout) find(id)).getEditText().setText(text);
    }

    private String text(int id) {
        return ((TextInputLayout) find(id)).getEditText().getText().toString();
    }

    private void drag(LatLng from, LatLng to) {
        // Holds the down event for a second, as a long press, before the move, so the marker is
        // picked up and dropped at the target.
        View mapView = mapsFragment().getView().findViewById(R.id.mapView);
        Point a = map().getProjection().toScreenLocation(from), b = map().getProjection().toScreenLocation(to);
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.x, a.y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, b.x, b.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, b.x, b.y, 0));
        idle();
    }

    private RecyclerView courseList() {
        // The course list is a child fragment tagged "CourseTag" in the current screen.
        Fragment list = current().getChildFragmentManager().findFragmentByTag("CourseTag");
        return list.getView().findViewById(R.id.courseListView);
    }

    private static View row(RecyclerView list, String name) {
        return row(list, R.id.courseNameLabel, name);
    }

    private static View row(RecyclerView list, int labelId, String name) {
        // A one-element array so the lambda can hand back the row it finds.
        View[] row = new View[1];
        Await.until("the row of " + name, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(labelId);
                // Only attached children are checked, and if two rows match the last one wins.
                if (label != null && name.equals(label.getText().toString())) row[0] = list.getChildAt(i);
            }
            // Returns false until the row is on screen, so Await.until keeps polling.
            return row[0] != null;
        });
        return row[0];
    }

    private void openCourse(String name) {
        click(R.id.editCourseButton);
        row(courseList(), name).performClick();
        idle();
    }

    private static CourseDef storeCourse(String name) throws Exception {
        // A public course with administrator id 1 and three points: start line, Windward mark and
        // finish line.
        CourseDef c = new CourseDef();
        c.setCourseName(name);
        c.setStatus(CourseDef.COURSE_STATUS_PUBLIC);
        c.setAdministratorId(1);
        // Each point's marker id is its name, so the start line's marker id is "Start".
        c.getCoursePoints().add(point(0, "Start", 50.80, -1.30, 50.80, -1.28));
        c.getCoursePoints().add(point(2, "Windward", 50.84, -1.29, 0, 0));
        c.getCoursePoints().add(point(1, "Finish", 50.76, -1.30, 50.76, -1.28));
        // The server's returned course carries the id the tests use.
        return NetworkingInstance.getNetworkInstance().create(GetCourseService.class).createNewCourseDef(c).execute().body();
    }

    private static CoursePoint point(int type, String name, double lat, double lng, double endLat, double endLng) {
        CoursePoint p = new CoursePoint();
        p.setPointType(type);
        p.setName(name);
        p.setMarkerId(name);
        // Type 2, a single mark, has a centre, and types 0 and 1, the lines, have a start and an
        // end.
        if (type == 2) {
            p.setCentreLat(lat);
            p.setCentreLong(lng);
        } else {
            p.setStartLat(lat);
            p.setStartLong(lng);
            p.setEndLat(endLat);
            p.setEndLong(endLng);
        }
        return p;
    }

    private boolean shows(String text) {
        return Views.shows(activity.getWindow().getDecorView(), text);
    }

    private static CourseDef course(String name) throws Exception {
        // Looks the course up by exact name, which is unique in each run because of the random
        // suffix.
        DbCriteria c = new DbCriteria(-1);
        c.getCriteriaList().add(new Criteria("courseName", "=", name));
        ArrayList<CourseDef> found = NetworkingInstance.getNetworkInstance().create(GetCourseService.class).getCourses(c).execute().body();
        // Exactly one course may match the name.
        assertEquals(1, found.size());
        return found.get(0);
    }
}
