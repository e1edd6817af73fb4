/*
 * Drives CourseManagerViewModel through its LiveData getters. One test turns a CourseDef's points
 * into map marks and copies ids saved by the server back onto them; the other adds route tracks
 * and checks the selected track, the slider limits and the overlay list.
 */
package com.alvivik.beatcreate.models;

import com.alvivik.beatcreate.data.MapMarker;
import com.alvivik.beatcreate.data.TrackOverlay;
import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.CoursePoint;
import com.alvivik.beatlib.data.RouteDef;
import com.alvivik.beatlib.data.RouteOverview;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The course-editing rules of CourseManagerViewModel that course editing and the track overlay rest on. */
@RunWith(RobolectricTestRunner.class)
public class CourseManagerViewModelTest {

    @Test
    public void serverPointsBecomeMarksAndServerIdsComeBack() {
        CourseManagerViewModel vm = new CourseManagerViewModel();
        CourseDef course = new CourseDef();
        // Point types 0, 2 and 1 give two, one and two marks, so these three points yield the five
        // marks checked below.
        course.getCoursePoints().add(point(0, 4, "s", 0));
        course.getCoursePoints().add(point(2, 5, "m", 1));
        course.getCoursePoints().add(point(1, 6, "f", 0));
        vm.convertPointsToMarks(course);
        ArrayList<MapMarker> marks = vm.getCourseMarkers().getValue();
        assertEquals(5, marks.size());
        // The first two marks come from the start and end coordinates of point "s" and take the
        // suffixes S1 and S2.
        assertEquals("s--S1", marks.get(0).getMarkerId());
        assertEquals(new LatLng(50.1, -1.1), marks.get(0).getPosition());
        assertEquals("s--S2", marks.get(1).getMarkerId());
        assertEquals(new LatLng(50.2, -1.2), marks.get(1).getPosition());
        assertEquals(new LatLng(50.3, -1.3), marks.get(2).getPosition());
        assertFalse(marks.get(2).isPortMarker());
        assertEquals(0, marks.get(2).getOrderInCourse());
        assertEquals("f--F2", marks.get(4).getMarkerId());
        assertEquals(1, marks.get(4).getMarkType());

        // The saved copies of "s" and "m" carry new ids 14 and 15, and the third saved point, "x",
        // matches no mark.
        ArrayList<CoursePoint> saved = new ArrayList<>(Arrays.asList(point(0, 14, "s", 0), point(2, 15, "m", 1), point(2, 16, "x", 0)));
        saved.get(1).setCourseOrder(3);
        vm.updatePointsFromServer(saved);
        assertEquals(14, marks.get(0).getId());
        assertEquals(14, marks.get(1).getId());
        assertEquals(15, marks.get(2).getId());
        assertEquals(3, marks.get(2).getOrderInCourse());
        // Mark 3 belongs to "f", which no saved point matches, so it keeps its old id 6.
        assertEquals(6, marks.get(3).getId());

        // A null point list is expected to empty the marks rather than throw.
        course.setCoursePoints(null);
        vm.convertPointsToMarks(course);
        assertTrue(vm.getCourseMarkers().getValue().isEmpty());
    }

    @Test
    public void addedTrackIsSelectedAndThePreviousOneKeptOnceAsOverlay() {
        CourseManagerViewModel vm = new CourseManagerViewModel();
        vm.initialise();
        // route(1, 3) makes three entries for race 1, so the track gets id 1 and a slider maximum
        // of 2, one less than its entry count.
        vm.addTrackToOverlay(route(1, 3));
        TrackOverlay first = vm.getSelectedTrack().getValue();
        assertEquals(1, first.getId());
        assertEquals(2f, first.getSliderMax(), 0);
        assertEquals(2f, vm.getTrackSliderEndValue().getValue(), 0);
        assertTrue(vm.getOverlaidTracks().getValue().isEmpty());

        // The start value set before a track is replaced is expected to become that track's slider
        // minimum, so first ends up spanning 1 to 2.
        vm.getTrackSliderStartValue().setValue(1f);
        vm.addTrackToOverlay(route(2, 5));
        assertEquals(2, vm.getSelectedTrack().getValue().getId());
        assertEquals(4f, vm.getTrackSliderSetEnd().getValue(), 0);
        assertSame(first, vm.getOverlaidTracks().getValue().get(0));
        assertEquals(1f, first.getSliderMin(), 0);
        assertEquals(2f, first.getSliderMax(), 0);

        // Adding tracks 1 and 2 again keeps each of them only once in the overlay, so its size
        // stays 2.
        vm.addTrackToOverlay(route(1, 3));
        vm.addTrackToOverlay(route(2, 5));
        assertEquals(2, vm.getOverlaidTracks().getValue().size());
    }

    /**
     * The start, end and centre coordinates all differ, so each mark's position shows which of the
     * three it was built from.
     */
    private static CoursePoint point(int type, int id, String markerId, int rounding) {
        CoursePoint p = new CoursePoint();
        p.setPointType(type);
        p.setId(id);
        p.setMarkerId(markerId);
        p.setDirectionOfRounding(rounding);
        p.setStartLat(50.1);
        p.setStartLong(-1.1);
        p.setEndLat(50.2);
        p.setEndLong(-1.2);
        p.setCentreLat(50.3);
        p.setCentreLong(-1.3);
        return p;
    }

    private static RouteOverview route(int raceId, int size) {
        RouteOverview overview = new RouteOverview();
        for (int i = 0; i < size; i++) {
            RouteDef r = new RouteDef();
            r.setRaceId(raceId);
            overview.getRoute().add(r);
        }
        return overview;
    }
}
