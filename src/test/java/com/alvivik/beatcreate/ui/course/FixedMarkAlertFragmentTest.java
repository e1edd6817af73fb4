/*
 * Robolectric tests for the form that adds a fixed mark, reached from the home menu's fixed-marks
 * button and then the map. Both tests call openMap and then openForm. openMap grants fine location
 * and simulates a GPS fix at a random position before the activity is built, then walks to the map
 * screen. The first test seeds one available and one unavailable mark through the course service,
 * fills and submits the form, and reads the new mark back by its unique name. The second test
 * swaps the static Retrofit instance for one whose calls fail, and checks that errors show while
 * the form stays the current destination.
 */
package com.alvivik.beatcreate.ui.course;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.ui.home.HomeActivity;
import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.FixedMark;
import com.alvivik.beatlib.maps.GoogleMapsFragment;
import com.alvivik.beatlib.server.GetCourseService;
import com.alvivik.beatlib.server.NetworkingInstance;
import com.alvivik.testing.Await;
import com.alvivik.testing.Views;
import com.google.android.gms.maps.MapContents;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Retrofit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manage fixed marks -> the map of available fixed marks -> Add fixed mark -> the form. */
@RunWith(RobolectricTestRunner.class)
public class FixedMarkAlertFragmentTest {

    /**
     * A random position with lat in [30, 50) and lng in [-30, -10). openMap simulates a fix here,
     * so "use current position" should copy these exact values into the form. The seeded marks sit
     * 0.001 degree north of it, close to the fix but not on it.
     */
    private final double lat = 30 + Math.random() * 20, lng = -30 + Math.random() * 20;
    /**
     * A suffix for every mark name, so the name lookups and the drawn-title checks match only
     * marks made by this run.
     */
    private final String tag = UUID.randomUUID().toString();

    @After
    public void tearDown() {
        // Waits until no snackbar is showing before the next test builds its activity.
        Await.snackbarsGone();
    }

    @Test
    public void addedFixedMarkIsStoredAndDrawnOnTheMap() throws Exception {
        // Built from the shared NetworkingInstance Retrofit, so the marks seeded here go to the
        // same server that the map loads from.
        GetCourseService service = NetworkingInstance.getNetworkInstance().create(GetCourseService.class);
        // Seeds two marks that differ only in the available flag and the name prefix; the map must
        // draw the first and leave out the second.
        for (boolean available : new boolean[]{true, false}) {
            FixedMark fm = new FixedMark();
            fm.setName((available ? "Shown " : "Hidden ") + tag);
            fm.setLat(lat + 0.001);
            fm.setLng(lng);
            fm.setAvailable(available);
            // execute() runs the call synchronously, so both marks exist before the activity is
            // opened.
            service.addFixedMark(fm).execute();
        }
        HomeActivity activity = openMap();
        // Markers come from an asynchronous load, so the test waits for the shown mark before it
        // checks that the hidden one is absent.
        Await.until("the available mark drawn", () -> drawn(activity).contains("Shown " + tag));
        assertFalse(drawn(activity).contains("Hidden " + tag));
        // While fixed marks are being managed, the course-editing buttons are gone from the map
        // screen.
        assertEquals(View.GONE, activity.findViewById(R.id.addMarkButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.saveCourseButton).getVisibility());

        View form = openForm(activity);
        AutoCompleteTextView types = form.findViewById(R.id.markTypeSpinner);
        // The type dropdown is filled from the server; three entries are expected before one is
        // picked.
        Await.until("the server's types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        assertEquals(R.id.fixedMarkAlertFragment, destination(activity));
        assertEquals("Add Fixed Mark", ((TextView) form.findViewById(R.id.addFixedMarkButton)).getText().toString());
        text(form, R.id.courseMarkName).setText("New " + tag);
        text(form, R.id.courseMarkLocation).setText("Harbour");
        types.showDropDown();
        // Runs the posted work so the dropdown's list exists before the loop reads its adapter.
        shadowOf(getMainLooper()).idle();
        // Picks the entry by its label rather than by a fixed index; the stored mark is later
        // expected to carry marker type 3.
        for (int i = 0; i < 3; i++)
            if (types.getAdapter().getItem(i).equals("Navigation mark")) types.setListSelection(i);
        // performCompletion writes the list selection into the text field, which the next
        // assertion reads.
        types.performCompletion();
        assertEquals("Navigation mark", types.getText().toString());
        form.findViewById(R.id.useCurrentPositionButton).performClick();
        shadowOf(getMainLooper()).idle();
        // The label should hold the simulated latitude, formatted as Java's double-to-string
        // conversion formats it.
        assertEquals("" + lat, text(form, R.id.positionLatLabel).getText().toString());
        form.findViewById(R.id.addFixedMarkButton).performClick();
        // A successful add navigates back to the map overlay, so waiting for that destination is
        // how the test knows the add has finished.
        Await.until("back on the map", () -> destination(activity) == R.id.mapOverlayFragment);

        DbCriteria criteria = new DbCriteria(-1);
        criteria.getCriteriaList().add(new Criteria("name", "=", "New " + tag));
        List<FixedMark> stored = service.getFixedMarks(criteria).execute().body();
        // Exactly one mark must carry the new name; a duplicate save would make the size 2.
        assertEquals(1, stored.size());
        FixedMark fm = stored.get(0);
        assertEquals(3, fm.getMarkerType());
        assertEquals("Harbour", fm.getLocation());
        // The tolerance allows for the coordinates passing through the server and back.
        assertEquals(lat, fm.getLat(), 1e-9);
        assertEquals(lng, fm.getLng(), 1e-9);
        assertTrue(fm.isAvailable());
        // The new mark must also be drawn after the map has reloaded its marks.
        Await.until("the new mark drawn", () -> drawn(activity).contains("New " + tag));
    }

    @Test
    public void serverErrorsShowOnTheFormWhichStaysOpenUntilAnAddSucceeds() throws Exception {
        // The private static retrofit field is read and set reflectively, with null as the target
        // because the field is static.
        Field field = NetworkingInstance.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Retrofit real = NetworkingInstance.getNetworkInstance();
        // newBuilder keeps the rest of the configuration and changes only the base URL, so the
        // calls that follow are expected to come back as 404: Not Found.
        field.set(null, real.newBuilder().baseUrl("https://www.sailtrack.example/gone/").build());
        try {
            HomeActivity activity = openMap();
            View form = openForm(activity);
            // Opening the form requests the mark types first, and that request fails before
            // anything is typed.
            Await.until("the types error", () -> Views.shows(form.getRootView(), "404: Not Found"));
            Await.snackbarsGone();
            // The first error must be gone before the add is tried, so that the next wait can only
            // be met by a new error from the add.
            assertFalse(Views.shows(form.getRootView(), "404: Not Found"));
            text(form, R.id.courseMarkName).setText("Lost " + tag);
            form.findViewById(R.id.useCurrentPositionButton).performClick();
            shadowOf(getMainLooper()).idle();
            form.findViewById(R.id.addFixedMarkButton).performClick();
            Await.until("the add error", () -> Views.shows(form.getRootView(), "404: Not Found"));
            // After a failed add the form stays the current destination instead of returning to
            // the map.
            assertEquals(R.id.fixedMarkAlertFragment, destination(activity));
        } finally {
            // Restores the working instance even if an assertion failed, so later tests get a
            // server that answers.
            field.set(null, real);
        }
    }

    /**
     * Permission and fix are set before the activity is built, so the fix is already in place when
     * the activity first asks for a location.
     */
    private HomeActivity openMap() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // setup() takes the activity through create, start and resume, and the idle that follows
        // runs the work it posted.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.manageFixedMarksButton).performClick();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks the add button on the map screen, asserts that navigation reached the form, and
     * returns the form's root view.
     */
    private static View openForm(HomeActivity activity) {
        activity.findViewById(R.id.addFixedMarkButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.fixedMarkAlertFragment, destination(activity));
        return activity.findViewById(R.id.fixedMarkFrag);
    }

    private static int destination(HomeActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    private static TextView text(View form, int layoutId) {
        // Callers pass the ids of TextInputLayouts, and the text lives in the EditText that each
        // layout wraps.
        return ((TextInputLayout) form.findViewById(layoutId)).getEditText();
    }

    /** Titles of the fixed-mark markers on the map. */
    private static List<String> drawn(HomeActivity activity) {
        // Walks from the nav host to its primary navigation fragment, the map overlay, and then to
        // the overlay's map child. The list stays empty until the map is ready, so a waiting
        // condition stays false instead of throwing. Only markers tagged with a FixedMark count,
        // so any other markers are left out.
        Fragment overlay = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        GoogleMapsFragment maps = (GoogleMapsFragment) overlay.getChildFragmentManager().findFragmentById(R.id.fragment_course_map);
        List<String> out = new ArrayList<>();
        if (maps.getMap() != null)
            for (Marker m : MapContents.markers(maps.getMap()))
                if (m.getTag() instanceof FixedMark) out.add(m.getTitle());
        return out;
    }
}
