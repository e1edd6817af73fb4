/*
 * Robolectric tests that drive RaceOptionsActivity's race screens against the server through the
 * library's services, plus direct checks of RaceManagerViewModel, the competitor row adapter and
 * the generated navigation classes. Fixture helpers call the services synchronously. Every name
 * carries a random UUID and race days are random, so lookups match only the current test's data.
 * Screen helpers keep the activity controller so tests can background and recreate the activity.
 * They click views by id and idle the main looper, and they find fragments, rows and text by
 * searching the fragment and view trees while waiting. setUp signs in and grants fine location
 * before every test.
 */
package com.alvivik.beatcreate.ui.race;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.models.CourseManagerViewModel;
import com.alvivik.beatcreate.models.RaceManagerViewModel;
import com.alvivik.beatcreate.start.SignIn;
import com.alvivik.beatcreate.ui.course.CourseListFragment;
import com.alvivik.beatcreate.ui.home.RaceOptionsActivity;
import com.alvivik.beatcreate.ui.results.ResultsListFragment;
import com.alvivik.beatlib.data.Boat;
import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.CoursePoint;
import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Race;
import com.alvivik.beatlib.data.RaceEntry;
import com.alvivik.beatlib.data.Results;
import com.alvivik.beatlib.data.RouteDef;
import com.alvivik.beatlib.data.RouteOverview;
import com.alvivik.beatlib.data.User;
import com.alvivik.beatlib.data.racemanager.GroupRace;
import com.alvivik.beatlib.data.racemanager.RaceCompetitor;
import com.alvivik.beatlib.data.racemanager.RaceManager;
import com.alvivik.beatlib.server.GetBeatCreateService;
import com.alvivik.beatlib.server.GetCourseService;
import com.alvivik.beatlib.server.GetRaceService;
import com.alvivik.beatlib.server.GetTrackingService;
import com.alvivik.beatlib.server.NetworkingInstance;
import com.alvivik.testing.Await;
import com.alvivik.testing.Net;
import com.alvivik.testing.Races;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;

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

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Races created, edited, followed live and deleted through the race screens with the stub server, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RaceScreensTest {

    /**
     * Kept so tests can pause, stop, restart and recreate the activity; activity has to be read
     * from it again after a recreate.
     */
    private ActivityController<RaceOptionsActivity> controller;
    private RaceOptionsActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the list-rule test signs in again with a different number.
        SignIn.signIn(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        Await.snackbarsGone();
    }

    @Test
    public void createRaceWithCompetitorCourseAndTrack() throws Exception {
        String name = "Race " + UUID.randomUUID();
        long day = randomDay();
        // The competitor race gets the same local-midnight date that the form builds from the
        // picked day, and it has five track positions.
        Race competitor = competitorRace(localMidnight(day), 3);
        CourseDef course = course("Course " + name);

        open();
        // The first click opens the race form. The second click hits the form's button with the
        // same id and tries to create an empty race, which gets the first validation message.
        click(R.id.createRaceButton);
        assertEquals(R.id.raceHomeFragment, nav().getCurrentDestination().getId());
        click(R.id.createRaceButton);
        assertEquals("We can't create the race as you need to select a status for this race.", alertMessage());

        pickDate(day);
        text(R.id.raceName, name);
        selectCompetitor("Chloe Evans");

        click(R.id.selectCourseButton);
        Fragment sheet = shown(CourseListFragment.class);
        // Picking the course row returns to the race form with the course filled in and the typed
        // name still there.
        row(sheet.requireView().findViewById(R.id.courseListView), course.getCourseName()).performClick();
        idle();
        assertEquals(R.id.raceHomeFragment, nav().getCurrentDestination().getId());
        assertEquals(course.getCourseName(), field(R.id.selectedCourse));
        assertEquals(name, field(R.id.raceName));

        click(R.id.courseButton);
        // The dialog's neutral button is the path to the map overlay here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(R.id.mapOverlayFragment, nav().getCurrentDestination().getId());
        click(R.id.selectTracksButton);
        CompetitorListDialog tracks = shown(CompetitorListDialog.class);
        row(tracks.requireView().findViewById(R.id.competitorListView), "Chloe Evans").performClick();
        // The slider exists only once the track is drawn, so the wait checks both that it is
        // present and that it is visible.
        Await.until("the track on the map", () -> activity.findViewById(R.id.endTrackSlider) != null
                && activity.findViewById(R.id.endTrackSlider).getVisibility() == View.VISIBLE);
        RangeSlider slider = activity.findViewById(R.id.endTrackSlider);
        // The track has five positions, so the slider's range ends at 5.
        assertEquals(5f, slider.getValueTo(), 0f);
        // A touch on the end thumb at the top of the range, where the value is the route size.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - 1, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1, slider.getHeight() / 2f);
        // Going back from the map raises a dialog, and its positive button returns to the race
        // form.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(R.id.raceHomeFragment, nav().getCurrentDestination().getId());

        // Status entry 0 is stored as "Published", as checked at the end.
        pick(R.id.statusSpinner, 0);
        click(R.id.createRaceButton);
        // With a status set, the organisation is the next check, so missing fields are reported
        // one at a time.
        assertEquals("We can't create the race as you need to select the organisation/club that the race belongs to.", alertMessage());
        // Entry 1 of the organisation dropdown is stored as organisation id 2.
        pick(R.id.raceOrganisationSpinner, 1);
        text(R.id.raceDescription, "Evening race");
        click(R.id.createRaceButton);
        Await.until("Race Updated", () -> shows(activity.getWindow().getDecorView(), "Race Updated"));
        // Once the race is saved the button reads "Update Race", and the stored race is then read
        // back by name.
        assertEquals("Update Race", ((TextView) activity.findViewById(R.id.createRaceButton)).getText().toString());
        RaceManager stored = storedManager(name);
        assertEquals(2, stored.getOrganisationId());
        assertEquals("Published", stored.getStatus());
        assertEquals("Evening race", stored.getDescription());
        assertEquals(course.getCourseId(), stored.getCourseId());
        // The one group race points at the competitor race made at the start.
        assertEquals(competitor.getRaceId(), stored.getGroupRaces().get(0).getRaceId());
        assertEquals(localMidnight(day), stored.getRaceDate().getMillis());
    }

    @Test
    public void editRaceFromThePagedList() throws Exception {
        CourseDef course = course("Course " + UUID.randomUUID());
        // Ten filler races plus the target fill more than the first page of ten. The fillers use
        // organisation 1 and the target uses 2.
        for (int i = 0; i < 10; i++) manager("Filler " + i, 1, course);
        String name = "Edit " + UUID.randomUUID();
        manager(name, 2, course);

        RecyclerView list = openRaceList();
        // row waits until a laid-out row shows the name, so the target has to be among the rows on
        // screen.
        row(list, name).performClick();
        idle();
        assertEquals(R.id.raceHomeFragment, nav().getCurrentDestination().getId());
        assertEquals(name, field(R.id.raceName));
        // Opening an existing race puts the form in edit mode: the title and button change, and
        // status, organisation and course come from the stored race.
        assertEquals("Race Edit", ((TextView) activity.findViewById(R.id.formTitle)).getText().toString());
        assertEquals("Update Race", ((TextView) activity.findViewById(R.id.createRaceButton)).getText().toString());
        assertEquals("Pending", ((TextView) activity.findViewById(R.id.statusSpinner)).getText().toString());
        assertEquals("Lakeside Yacht Club", ((TextView) activity.findViewById(R.id.raceOrganisationSpinner)).getText().toString());
        assertEquals(course.getCourseName(), field(R.id.selectedCourse));

        pick(R.id.statusSpinner, 0);
        // The dropdown lists only the club whose name is shown.
        pick(R.id.raceOrganisationSpinner, 0);
        text(R.id.raceName, name + " edited");
        click(R.id.createRaceButton);
        Await.until("Race Updated", () -> shows(activity.getWindow().getDecorView(), "Race Updated"));
        // The lookup uses the new name, and storedManager demands exactly one match, so the rename
        // was saved on the existing race.
        assertEquals("Published", storedManager(name + " edited").getStatus());
        assertEquals(2, storedManager(name + " edited").getOrganisationId());

        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(R.id.raceListFragment, nav().getCurrentDestination().getId());
        RecyclerView again = activity.findViewById(R.id.raceListView);
        // Back on the list, the adapter is rebuilt with a first page of ten.
        Await.until("the first page", () -> again.getAdapter() != null && again.getAdapter().getItemCount() == 10);
        // Scrolling to the last row of the first page asks for the next page. idleFor then moves
        // the looper clock on one second so delayed work falls due.
        again.scrollToPosition(9);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Await.until("the next page", () -> again.getAdapter().getItemCount() > 10);

        // Opening a row and coming back must leave exactly the first page again, not the earlier
        // pages with another page added.
        again.getChildAt(0).performClick();
        idle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        Net.settle();
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.raceListView)).getAdapter().getItemCount());
    }

    @Test
    public void liveResultAppearsInTheRaceResults() throws Exception {
        String name = "Live " + UUID.randomUUID();
        long day = randomDay();
        // Sailor 4's race is the one whose finish gives the live result.
        Race competitor = competitorRace(localMidnight(day), 4);

        open();
        click(R.id.createRaceButton);
        pickDate(day);
        text(R.id.raceName, name);
        selectCompetitor("David Ng");
        pick(R.id.statusSpinner, 0);
        pick(R.id.raceOrganisationSpinner, 0);
        click(R.id.createRaceButton);
        Await.until("Race Updated", () -> shows(activity.getWindow().getDecorView(), "Race Updated"));
        // The results' Snackbar would otherwise wait behind this one, where it may be collected.
        Await.snackbarsGone();
        // The app goes to the background and comes back before any result exists; the result must
        // still reach the results view afterwards.
        backgroundAndBack();

        View results = activity.findViewById(R.id.resultsLayout);
        // A one-element array, because the lambda has to update the time of the last send.
        long[] sent = {0};
        Await.until("the live result", () -> {
            // Sent again until the socket has registered on RaceUpdates_<id>.
            if (System.currentTimeMillis() - sent[0] > 1500) {
                sent[0] = System.currentTimeMillis();
                try {
                    service(GetRaceService.class).finishRace(competitor).execute();
                } catch (java.io.IOException e) {
                    // A checked exception cannot leave the condition, so it is turned into an
                    // AssertionError that fails the test.
                    throw new AssertionError(e);
                }
            }
            return shows(results, "David Ng");
        });
        Await.until("Race Results Created", () -> shows(activity.getWindow().getDecorView(), "Race Results Created"));
        // The result row also shows the boat class.
        assertTrue(shows(results, "J/24"));
    }

    @Test
    public void swipeLeftShowsRaceDeleted() throws Exception {
        String name = "Swipe " + UUID.randomUUID();
        manager(name, 1, course("Course " + name));
        RecyclerView list = openRaceList();
        View row = row(list, name);
        assertTrue(shows(row, "Pending"));

        // The touches run through the row's vertical centre. The moves go from 0.8 down to 0.1 of
        // the width, in eight steps of 0.1 after the down at 0.9, which makes a leftward swipe.
        float y = row.getY() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() * 0.9f, y);
        for (int i = 1; i <= 8; i++) touch(list, MotionEvent.ACTION_MOVE, list.getWidth() * (0.9f - 0.1f * i), y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() * 0.1f, y);
        // Two seconds cover the swipe settling and the delete request. The row stays in the list
        // with the status "Deleted" rather than being removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shows(row(list, name), "Deleted"));
    }

    // ---- rules ----

    @Test
    public void raceListShowsOnlyTheHomeClubsRacesBelowUserType3() throws Exception {
        // Replaces setUp's sign-in; under this user only organisation 2's races should be listed.
        SignIn.signIn(2);
        CourseDef course = course("Course " + UUID.randomUUID());
        String home = "Home club " + UUID.randomUUID();
        String other = "Other club " + UUID.randomUUID();
        manager(home, 2, course);
        manager(other, 1, course);

        RecyclerView list = openRaceList();
        // Waits for the home club's race to appear. It must be the first row, and the other club's
        // race must not be shown anywhere.
        row(list, home);
        assertTrue(shows(list.getChildAt(0), home));
        assertTrue(!shows(list, other));
    }

    @Test
    public void competitorListPagesOnAndListsTheSelectedOnce() throws Exception {
        long day = randomDay();
        // 21 races on the test's day, with sailor and boat cycling through 1 to 4. 21 is two full
        // pages of ten plus one.
        for (int i = 0; i < 21; i++) service(GetRaceService.class).addRace(Races.race(i % 4 + 1, i % 4 + 1, 0, localMidnight(day))).execute();

        open();
        click(R.id.createRaceButton);
        pickDate(day);
        click(R.id.selectCompetitorButton);
        RecyclerView list = shown(CompetitorListDialog.class).requireView().findViewById(R.id.competitorListView);
        // For each expected count, the test waits for it and then scrolls to the last loaded row
        // to ask for the next page: 10, then 20, then 21.
        for (int count : new int[] {10, 20, 21}) {
            Await.until(count + " competitors", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
            list.scrollToPosition(count - 1);
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        click(R.id.selectCompetitorButton);
        RecyclerView reopened = shown(CompetitorListDialog.class).requireView().findViewById(R.id.competitorListView);
        // Closing and reopening the dialog starts over at the first page.
        Await.until("the first page again", () -> reopened.getAdapter() != null && reopened.getAdapter().getItemCount() == 10);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // Marks every competitor the view model holds as selected. The tracks dialog lists the
        // selected competitors, so 21 are expected there.
        for (RaceCompetitor c : new ViewModelProvider(activity).get(RaceManagerViewModel.class).getRaceCompetitors().getValue())
            c.setSelectedAsParticipant(true);

        text(R.id.raceName, "Tracks " + UUID.randomUUID());
        click(R.id.courseButton);
        click(R.id.selectTracksButton);
        RecyclerView selected = shown(CompetitorListDialog.class).requireView().findViewById(R.id.competitorListView);
        Await.until("the selected competitors", () -> selected.getAdapter() != null && selected.getAdapter().getItemCount() == 21);
        selected.scrollToPosition(20);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Net.settle();
        // Scrolling to the end and letting the paging run must not add the selected competitors a
        // second time.
        assertEquals(21, selected.getAdapter().getItemCount());
    }

    @Test
    public void competitorTrackPickedAfterTheAppReturnsIsAdded() throws Exception {
        long day = randomDay();
        competitorRace(localMidnight(day), 3);
        open();
        click(R.id.createRaceButton);
        pickDate(day);
        text(R.id.raceName, "Tracks " + UUID.randomUUID());
        selectCompetitor("Chloe Evans");
        click(R.id.courseButton);
        click(R.id.selectTracksButton);
        CompetitorListDialog tracks = shown(CompetitorListDialog.class);
        // The dialog is already showing when the app goes to the background; picking a row after
        // it returns must still load the track.
        backgroundAndBack();
        row(tracks.requireView().findViewById(R.id.competitorListView), "Chloe Evans").performClick();
        Await.until("the map", () -> nav().getCurrentDestination().getId() == R.id.mapOverlayFragment);
        // The selected track has the five positions that competitorRace posted.
        assertEquals(5, new ViewModelProvider(activity).get(CourseManagerViewModel.class).getSelectedTrack().getValue().getOverview().getRoute().size());
    }

    @Test
    public void raceWindowRunsFromTheEarliestToTheLatestTrackTime() throws Exception {
        String name = "Window " + UUID.randomUUID();
        open();
        click(R.id.createRaceButton);
        CourseManagerViewModel courses = new ViewModelProvider(activity).get(CourseManagerViewModel.class);
        // The first track picked is overlaid once the second is picked; the slider ends at index 2.
        courses.addTrackToOverlay(overview(0, 10, 20));
        // Across both tracks the earliest time is minute 0 and the latest is minute 20, both on
        // the first track.
        courses.addTrackToOverlay(overview(1, 2, 3));
        text(R.id.raceName, name);
        pick(R.id.statusSpinner, 0);
        pick(R.id.raceOrganisationSpinner, 0);
        click(R.id.createRaceButton);
        Await.until("Race Updated", () -> shows(activity.getWindow().getDecorView(), "Race Updated"));
        Race parent = storedManager(name).getParentRace();
        assertEquals(Races.START, parent.getStartFromMillis());
        // At 60_000 ms a minute, the window ends 1_200_000 ms after Races.START.
        assertEquals(Races.START + 20 * 60_000L, parent.getEndAtMillis());
    }

    @Test
    public void raceDatePickedWestOfUtcKeepsItsDay() {
        long day = randomDay();
        open();
        click(R.id.createRaceButton);
        TimeZone zone = TimeZone.getDefault();
        // The zone is changed after the screen opens and restored in finally, because the default
        // zone is process-wide. localMidnight is then computed under New York time, so the
        // expected value is that zone's midnight of the picked UTC date. If the UTC instant were
        // read in local time instead, it would fall on the evening before.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            pickDate(day);
            assertEquals(localMidnight(day), new ViewModelProvider(activity).get(RaceManagerViewModel.class).getRaceDate().getMillis());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void recycledCompetitorRowWithoutRaceShowsNotFound() {
        open();
        RaceCompetitor racer = competitor(21, 3, true);
        User sailor = new User();
        sailor.setFirstName("Chloe");
        racer.getEntry().setSailor(sailor);
        racer.getEntry().setBoat(new Boat());
        ArrayList<RaceCompetitor> list = new ArrayList<>();
        list.add(racer);
        // A bare RecyclerView with only the adapter under test, shown as the whole content view.
        RecyclerView rows = new RecyclerView(activity);
        rows.setLayoutManager(new LinearLayoutManager(activity));
        // Without an item animator, notifyItemChanged rebinds the same holder in place instead of
        // binding a new holder for a change animation, so the stale view is what gets checked.
        rows.setItemAnimator(null);
        rows.setAdapter(new CompetitorRowCard(list));
        activity.setContentView(rows);
        idle();
        // The row is first bound with a full competitor and then rebound with an empty one; every
        // field must be reset rather than kept from the first bind.
        list.set(0, new RaceCompetitor());
        rows.getAdapter().notifyItemChanged(0);
        idle();
        View row = rows.getChildAt(0);
        assertEquals("Not Found", ((TextView) row.findViewById(R.id.courseName)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.competitorNameLabel)).getText().toString());
        assertTrue(!((Checkable) row.findViewById(R.id.competitorSelectSwitch)).isChecked());
    }

    @Test
    public void directionsWithUnsetFlagsCompareHashAndPrint() {
        NavDirections[][] pairs = {
                {RaceHomeFragmentDirections.raceHomeToMapAction(), RaceHomeFragmentDirections.raceHomeToMapAction()},
                {RaceHomeFragmentDirections.actionRaceHomeToCompetitors(), RaceHomeFragmentDirections.actionRaceHomeToCompetitors()},
                {CompetitorListDialogDirections.actionCompetitorListDialogToMapOverlayFragment(),
                        CompetitorListDialogDirections.actionCompetitorListDialogToMapOverlayFragment()}};
        for (NavDirections[] pair : pairs) {
            assertEquals(pair[0], pair[1]);
            assertEquals(pair[0].hashCode(), pair[1].hashCode());
            // Flags that are never set print as false; the args builder's default is checked the
            // same way.
            assertTrue(pair[0].toString().contains("=false"));
        }
        assertTrue(!new CompetitorListDialogArgs.Builder().build().getDisplayOnlySelectedCompetitors());
    }

    @Test
    public void recreatedRaceScreenKeepsItsResultsList() {
        open();
        click(R.id.createRaceButton);
        // recreate destroys the activity and builds a new one, so the field must be read again
        // from the controller.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(R.id.raceHomeFragment, nav().getCurrentDestination().getId());
        Fragment results = shown(ResultsListFragment.class);
        // After the recreate, the results list fragment must again sit directly inside the results
        // layout.
        assertEquals(R.id.resultsLayout, ((View) results.requireView().getParent()).getId());
    }

    @Test
    public void createRaceManagerTakesTheSelectedCompetitorsOnly() {
        RaceManagerViewModel model = new RaceManagerViewModel();
        model.resetValues();
        CourseDef course = new CourseDef();
        course.setCourseId(7);
        model.setCourse(course);
        DateTime date = new DateTime(1_600_000_000_000L);
        model.setRaceDate(date);
        // Three competitors, and the middle one is not selected.
        model.getRaceCompetitors().getValue().add(competitor(11, 3, true));
        model.getRaceCompetitors().getValue().add(competitor(12, 4, false));
        model.getRaceCompetitors().getValue().add(competitor(13, 2, true));
        model.getRaceManager().getValue().setStatus("Pending");
        model.getRaceManager().getValue().setOrganisationId(1);
        // An empty string from prepareToCreateRace means no validation message is pending.
        assertEquals("", model.prepareToCreateRace());

        // The two arguments become the parent race's start and end millis.
        RaceManager made = model.createRaceManager(100L, 200L);
        // Only the selected competitors become group races, in list order: race ids 11 and 13.
        assertEquals(2, made.getGroupRaces().size());
        GroupRace first = made.getGroupRaces().get(0);
        assertEquals(11, first.getRaceId());
        assertEquals(3, first.getSailorId());
        // competitor() uses the sailor number as the boat id too, so both are 3.
        assertEquals(3, first.getBoatId());
        assertEquals(7, first.getCourseId());
        assertEquals(13, made.getGroupRaces().get(1).getRaceId());
        assertEquals(7, made.getCourseId());
        assertEquals(date, made.getRaceDate());
        Race parent = made.getParentRace();
        assertEquals(7, parent.getCourseId());
        assertEquals(100L, parent.getStartFromMillis());
        assertEquals(200L, parent.getEndAtMillis());
        assertEquals(date, parent.getStartTime());
        assertTrue(parent.isParent());
    }

    @Test
    public void setFromServerLoadsTheRaceAndSelectsItsCompetitors() {
        RaceManagerViewModel model = new RaceManagerViewModel();
        model.resetValues();
        // The model starts with a competitor that loading must replace.
        model.getRaceCompetitors().getValue().add(competitor(99, 1, true));
        RaceManager fromServer = new RaceManager();
        fromServer.setRaceName("Evening");
        fromServer.setRaceDate(new DateTime(1_600_000_000_000L));
        Race parent = new Race();
        CourseDef course = new CourseDef();
        course.setCourseId(8);
        parent.setCourse(course);
        fromServer.setParentRace(parent);
        GroupRace withRace = new GroupRace();
        withRace.setRace(competitor(21, 3, false).getRace());
        fromServer.getGroupRaces().add(withRace);
        // A group race with no race, which must not become a competitor.
        fromServer.getGroupRaces().add(new GroupRace());
        Results result = new Results();
        fromServer.getResults().add(result);

        model.setFromServer(fromServer);
        assertEquals("Evening", model.getRaceName());
        assertEquals(fromServer.getRaceDate(), model.getRaceDate());
        assertEquals(8, model.getCourse().getCourseId());
        // Only the group race that has a race is loaded, and the earlier competitor is gone.
        assertEquals(1, model.getRaceCompetitors().getValue().size());
        RaceCompetitor loaded = model.getRaceCompetitors().getValue().get(0);
        assertTrue(loaded.isSelectedAsParticipant());
        assertEquals(21, loaded.getRace().getRaceId());
        // competitor() sets the entry id to the race id times ten, so race 21 gives 210.
        assertEquals(210, loaded.getEntryId());
        assertEquals(result, model.getResultsList().getValue().get(0));
    }

    // ---- fixtures through the library's services ----

    private static Race competitorRace(long raceDate, int sailor) throws Exception {
        // Adds the race and then posts a batch of track positions under the race id the server
        // assigned; the returned race carries that id.
        Race made = service(GetRaceService.class).addRace(Races.race(sailor, sailor, 0, raceDate)).execute().body();
        service(GetTrackingService.class).addBatchPositions(Races.track(made.getRaceId(), sailor, sailor, raceDate, 0, 4)).execute();
        return made;
    }

    /**
     * A public course with one mark. The server's reply is returned, so the course carries its
     * assigned id.
     */
    private static CourseDef course(String name) throws Exception {
        CourseDef course = new CourseDef();
        course.setCourseName(name);
        course.setStatus(CourseDef.COURSE_STATUS_PUBLIC);
        CoursePoint mark = new CoursePoint();
        mark.setName("Windward");
        mark.setPointType(2);
        mark.setMarkerId("w1");
        mark.setCentreLat(50.81);
        mark.setCentreLong(-1.29);
        course.getCoursePoints().add(mark);
        return service(GetCourseService.class).createNewCourseDef(course).execute().body();
    }

    private static RaceManager storedManager(String name) throws Exception {
        DbCriteria criteria = new DbCriteria(-1);
        criteria.getCriteriaList().add(new Criteria("raceName", "=", name));
        ArrayList<RaceManager> found = service(GetBeatCreateService.class).getRaceManagers(criteria).execute().body();
        // Fails unless exactly one stored race manager has this name.
        assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * A pending race manager dated now, whose parent race is flagged as parent and shares the
     * manager's date and course id.
     */
    private static RaceManager manager(String name, int organisation, CourseDef course) throws Exception {
        RaceManager m = new RaceManager();
        m.setRaceName(name);
        m.setStatus("Pending");
        m.setOrganisationId(organisation);
        m.setRaceDate(new DateTime());
        Race parent = new Race();
        parent.setRaceDate(m.getRaceDate());
        parent.setIsParent(true);
        parent.setCourseId(course.getCourseId());
        m.setParentRace(parent);
        m.setCourseId(course.getCourseId());
        return service(GetBeatCreateService.class).createMultiEntryRace(m).execute().body();
    }

    /**
     * Builds a race whose entry list holds one entry with id raceId * 10 and the sailor number as
     * both sailor and boat id.
     */
    private static RaceCompetitor competitor(int raceId, int sailor, boolean selected) {
        Race race = new Race();
        race.setRaceId(raceId);
        RaceEntry entry = new RaceEntry();
        entry.setEntryId(raceId * 10);
        entry.setSailorId(sailor);
        entry.setBoatId(sailor);
        race.getRaceEntries().add(entry);
        RaceCompetitor c = new RaceCompetitor();
        c.setRace(race);
        c.setEntry(entry);
        c.setEntryId(entry.getEntryId());
        c.setSelectedAsParticipant(selected);
        return c;
    }

    /** A route with positions at these minutes after Races.START. */
    private static RouteOverview overview(int... minutes) {
        RouteOverview overview = new RouteOverview();
        for (int minute : minutes) {
            RouteDef point = new RouteDef();
            point.setTimeAtPositionMillis(Races.START + minute * 60_000L);
            overview.getRoute().add(point);
        }
        return overview;
    }

    /** A random UTC day from 2000 on, so only this test's races fall on it. */
    private static long randomDay() {
        // The cast truncates the offset to a whole number of days in [0, 9000). Multiplying by
        // 86_400_000 ms a day lands on a UTC midnight.
        return (10957 + (long) (Math.random() * 9000)) * 86_400_000L;
    }

    /** The race date the form makes from the picked day and the time picker's 00:00: that date's local midnight. */
    private static long localMidnight(long day) {
        // Reads the calendar date of day in UTC and builds that same date at 00:00 in the default
        // zone. clear() zeroes the time fields, including the milliseconds. In New York the result
        // is five hours after the UTC midnight in winter and four in summer.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(day);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return local.getTimeInMillis();
    }

    private static <T> T service(Class<T> cls) {
        // A fresh proxy from whatever Retrofit instance NetworkingInstance holds at the time of
        // the call.
        return NetworkingInstance.getNetworkInstance().create(cls);
    }

    // ---- driving the screens ----

    private void open() {
        // setup() takes the activity through create, start and resume; the controller is kept for
        // the lifecycle calls later.
        controller = Robolectric.buildActivity(RaceOptionsActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** The app goes to the background and comes back, keeping its views. */
    private void backgroundAndBack() {
        // The same activity instance is paused, stopped, restarted and resumed, which is unlike
        // recreate.
        controller.pause().stop();
        controller.restart().resume();
        idle();
    }

    private RecyclerView openRaceList() {
        // Opens the activity only when the test has not already done so.
        if (activity == null) open();
        click(R.id.editRaceButton);
        assertEquals(R.id.raceListFragment, nav().getCurrentDestination().getId());
        RecyclerView list = activity.findViewById(R.id.raceListView);
        Await.until("the race list", () -> list.getChildCount() > 0);
        return list;
    }

    private void pickDate(long day) {
        click(R.id.raceDateButton);
        MaterialDatePicker<?> datePicker = shown(MaterialDatePicker.class);
        // The header toggle switches the date picker to text input, so the date can be typed
        // instead of tapped on a calendar.
        datePicker.requireView().findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
        idle();
        // The typed date is formatted in UTC, the same UTC calendar date that localMidnight reads.
        SimpleDateFormat typed = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        typed.setTimeZone(TimeZone.getTimeZone("UTC"));
        ((TextInputLayout) datePicker.requireView().findViewById(com.google.android.material.R.id.mtrl_picker_text_input_date))
                .getEditText().setText(typed.format(day));
        idle();
        datePicker.requireView().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        idle();
        click(R.id.raceTimeButton);
        // The time picker is confirmed without any change.
        shown(MaterialTimePicker.class).requireView().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        idle();
    }

    private void selectCompetitor(String sailor) {
        click(R.id.selectCompetitorButton);
        CompetitorListDialog competitors = shown(CompetitorListDialog.class);
        // Clicks the row's switch, which selects the competitor, rather than the row itself.
        row(competitors.requireView().findViewById(R.id.competitorListView), sailor)
                .findViewById(R.id.competitorSelectSwitch).performClick();
        // Back on the dialog closes it and returns to the race form.
        competitors.requireDialog().onBackPressed();
        idle();
        assertEquals(R.id.raceHomeFragment, nav().getCurrentDestination().getId());
    }

    private void pick(int id, int position) {
        AutoCompleteTextView dropdown = activity.findViewById(id);
        dropdown.showDropDown();
        idle();
        // The list selection takes effect only while the dropdown is showing, and
        // performCompletion commits it to the text.
        dropdown.setListSelection(position);
        dropdown.performCompletion();
        idle();
    }

    private String field(int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getEditText().getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Idling 20 ms after each event moves the clock so
        // gesture handlers see time pass.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void text(int layoutId, String value) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(value);
    }

    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alert).getMessage().toString();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T shown(Class<T> cls) {
        // A one-element array written by the lambda; the generic array cast is what the unchecked
        // warning covers.
        T[] found = (T[]) new Fragment[1];
        Await.until(cls.getSimpleName(), () -> {
            // Searches every fragment, nested ones included, and keeps the last match that already
            // has a view.
            for (Fragment f : all(activity.getSupportFragmentManager().getFragments()))
                if (cls.isInstance(f) && f.getView() != null) found[0] = (T) f;
            return found[0] != null;
        });
        return found[0];
    }

    private static ArrayList<Fragment> all(java.util.List<Fragment> fragments) {
        // Depth-first, with each fragment listed before its children.
        ArrayList<Fragment> out = new ArrayList<>();
        for (Fragment f : fragments) {
            out.add(f);
            out.addAll(all(f.getChildFragmentManager().getFragments()));
        }
        return out;
    }

    private static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        Await.until("a row showing " + text, () -> {
            // Only rows that are laid out are searched, so the text must be in a row on screen.
            for (int i = 0; i < list.getChildCount(); i++)
                if (shows(list.getChildAt(i), text)) found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean shows(View view, String text) {
        // Recursive substring search of every TextView under view, including view itself.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
