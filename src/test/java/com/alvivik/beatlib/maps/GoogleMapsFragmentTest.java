/*
 * Drives GoogleMapsFragment inside a HomeActivity under Robolectric and checks what it draws by
 * reading the map's markers, polylines and projection. host must run first in each test. It grants
 * fine location, seeds a last known GPS fix, attaches the fragment and waits until the map exists
 * and the view has a width. It then keeps the map and view in fields that every assertion helper
 * reads. assertCentre and shown convert between screen pixels and coordinates through the
 * projection, so they only mean something after layout, and the static builders fix the
 * coordinates that the assertions repeat by hand.
 */
package com.alvivik.beatlib.maps;

import android.Manifest;
import android.app.Application;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.alvivik.beatcreate.ui.home.HomeActivity;
import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.CoursePoint;
import com.alvivik.beatlib.data.RouteDef;
import com.alvivik.beatlib.data.SprintDef;
import com.alvivik.beatlib.listeners.map.GoogleMapHandler;
import com.alvivik.testing.Await;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapContents;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GoogleMapsFragment hosted in the app's HomeActivity, drawing on the map stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapsFragmentTest {
    /**
     * JUnit makes a new test instance for each test method, so each test hosts a fresh fragment.
     */
    private GoogleMapsFragment fragment = new GoogleMapsFragment();
    /**
     * Set by host and null before it, so no assertion helper may run before host.
     */
    private GoogleMap map;
    private View view;

    @Test
    public void drawsCoursesMarksRoutesAndSprintsFromTheLastLocation() throws Exception {
        // With no handler the fragment comes up on its own, and the camera is expected on the
        // seeded fix at 50.7, -1.1.
        host(null);
        assertCentre(50.7, -1.1);
        // A one-element array lets the lambda store the location it receives, and the wait below
        // polls it because the callback may come later.
        Location[] fix = {null};
        fragment.getLastLocation(location -> fix[0] = location);
        Await.until("the last location", () -> fix[0] != null);

        // The course has four points but gives six titles, with Start and Finish each twice and
        // marks 1 and 2 once.
        fragment.addCourseMarkers(course());
        assertEquals(List.of("Start", "Start", "1", "2", "Finish", "Finish"), titles());
        // Every marker must lie inside the view, so adding the course has to fit the camera around
        // all of them.
        for (Marker m : markers()) assertTrue(m + " shows", shown(m.getPosition()));

        // The new mark is the seventh marker, at index 6 after the course's six, and as type 2 the
        // builder titles it with its order, 3.
        String id = fragment.addCourseMarker(point(2, 3, 0, 50.83, -1.3));
        Marker mark = markers().get(6);
        assertEquals("3", mark.getTitle());
        assertTrue(mark.isDraggable());
        // The icon is kept before the update so the test can show that changing the rounding from
        // 0 to 1 gives a different bitmap.
        android.graphics.Bitmap port = mark.getIconBitmap(view.getResources());
        fragment.updateMarkerIcon(id, point(2, 3, 1, 50.83, -1.3));
        assertFalse(port.sameAs(mark.getIconBitmap(view.getResources())));
        // Removing by the id that addCourseMarker returned brings the count back to the course's
        // six.
        fragment.removeMarker(id);
        assertEquals(6, markers().size());

        // Of the two courses offered, one is flagged special; the marker at index 6 must be the
        // Harbour one, placed at the course's first point, 50.80, -1.30.
        CourseDef special = course();
        special.setSpecialCourse(true);
        CourseDef available = course();
        available.setCourseName("Harbour");
        fragment.setAvailableCourses(new ArrayList<>(List.of(special, available)));
        assertEquals("Harbour", markers().get(6).getTitle());
        assertEquals(new LatLng(50.80, -1.30), markers().get(6).getPosition());

        // These two fixes become the first polyline, which is compared point for point below.
        fragment.addToCourseRoute(location(50.8, -1.3));
        fragment.addToCourseRoute(location(50.81, -1.3));
        fragment.addRoute(route(50.9), Color.BLUE, 7);
        // The update replaces the blue route with a green one whose points are 51.0 and 51.01, so
        // the camera centres on their midpoint, 51.005.
        fragment.updateRoute(route(51.0), Color.GREEN, 7);
        assertCentre(51.005, -1.3);
        // Added without colour or width, and the expected colour list shows it drawn red.
        fragment.addRoute(route(51.1));
        SprintDef fast = new SprintDef();
        fast.setSprintDistance(500);
        fast.setSprintRoute(route(51.2));
        SprintDef slow = new SprintDef();
        slow.setSprintDistance(250);
        slow.setSprintRoute(route(51.3));
        fragment.addSprint(new ArrayList<>(List.of(fast, slow)));
        List<Polyline> lines = MapContents.polylines(map);
        // Lines come in drawing order: course route red, updated route green, default route red,
        // then the sprints cyan and yellow in the order given.
        assertEquals(List.of(Color.RED, Color.GREEN, Color.RED, Color.CYAN, Color.YELLOW),
                lines.stream().map(Polyline::getColor).collect(Collectors.toList()));
        assertEquals(List.of(new LatLng(50.8, -1.3), new LatLng(50.81, -1.3)), lines.get(0).getPoints());
        assertEquals(new LatLng(51.01, -1.3), lines.get(1).getPoints().get(1));
    }

    @Test
    public void aCourseFittedBeforeLayoutLeavesLaterCameraMovesAlone() throws Exception {
        // The handler is registered before the fragment is attached; it turns off moving to the
        // current location and adds the course.
        host(() -> {
            fragment.setMoveToMyLocation(false);
            fragment.addCourseMarkers(course());
        });
        for (Marker m : markers()) assertTrue(m + " shows", shown(m.getPosition()));
        // After a route at 52.0 is added, a layout pass is forced and the main looper drained. The
        // camera must stay on the route's midpoint, 52.005, so nothing run by that layout may move
        // it back to the course.
        fragment.addRoute(route(52.0), Color.RED, 9);
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertCentre(52.005, -1.3);
    }

    private void host(GoogleMapHandler handler) {
        Application app = RuntimeEnvironment.getApplication();
        // Permission and the last known fix must be in place before the activity and fragment
        // start, so the location lookup finds 50.7, -1.1.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(50.7, -1.1));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        if (handler != null) fragment.addGoogleMapHandler(handler);
        // commitNow attaches at once, but the map still arrives later, so the wait also requires a
        // non-zero width before projections are used.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Await.until("the map", () -> fragment.getMap() != null && fragment.getView().getWidth() > 0);
        map = fragment.getMap();
        view = fragment.getView();
    }

    private void assertCentre(double lat, double lng) {
        // The pixel centre of the view is mapped back to coordinates, and the 0.001 degree
        // tolerance absorbs projection rounding.
        LatLng centre = map.getProjection().fromScreenLocation(new Point(view.getWidth() / 2, view.getHeight() / 2));
        assertEquals(lat, centre.latitude, 0.001);
        assertEquals(lng, centre.longitude, 0.001);
    }

    private boolean shown(LatLng position) {
        Point p = map.getProjection().toScreenLocation(position);
        // Edges count as inside, so a marker exactly on the border still counts as shown.
        return p.x >= 0 && p.x <= view.getWidth() && p.y >= 0 && p.y <= view.getHeight();
    }

    /** The map's own markers (fixed marks of the server carry a tag). */
    private List<Marker> markers() {
        return MapContents.markers(map).stream().filter(m -> m.getTag() == null).collect(Collectors.toList());
    }

    private List<String> titles() {
        return markers().stream().map(Marker::getTitle).collect(Collectors.toList());
    }

    private static CourseDef course() {
        CourseDef course = new CourseDef();
        // Start at 50.80, -1.30, marks 1 and 2 with the second rounded the other way, and finish
        // at 50.79, -1.28.
        course.getCoursePoints().add(point(0, 0, 0, 50.80, -1.30));
        course.getCoursePoints().add(point(2, 1, 0, 50.82, -1.31));
        course.getCoursePoints().add(point(2, 2, 1, 50.81, -1.25));
        course.getCoursePoints().add(point(1, 0, 0, 50.79, -1.28));
        return course;
    }

    /**
     * Type 0 is titled Start, type 1 Finish and any other type its order number. Each line runs
     * from the centre to 0.01 degrees further east.
     */
    private static CoursePoint point(int type, int order, int rounding, double lat, double lng) {
        CoursePoint p = new CoursePoint();
        p.setPointType(type);
        p.setName(type == 0 ? "Start" : type == 1 ? "Finish" : "" + order);
        p.setCourseOrder(order);
        p.setDirectionOfRounding(rounding);
        p.setCentreLat(lat);
        p.setCentreLong(lng);
        p.setStartLat(lat);
        p.setStartLong(lng);
        p.setEndLat(lat);
        p.setEndLong(lng + 0.01);
        return p;
    }

    /**
     * There are two points, at lat and lat + 0.01, both at longitude -1.3, so a route built from
     * 51.0 has its centre at 51.005.
     */
    private static ArrayList<RouteDef> route(double lat) {
        ArrayList<RouteDef> route = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            RouteDef r = new RouteDef();
            r.setLat(lat + i * 0.01);
            r.setLng(-1.3);
            route.add(r);
        }
        return route;
    }

    private static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
