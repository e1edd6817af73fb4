/*
 * Robolectric tests for HomeActivity's menu and for the generated directions of its fixed-marks
 * action. The first test checks the three button labels. It then checks that courses and races
 * each start another activity, read from the shadow's queue of started intents, while fixed marks
 * navigate inside the nav host to the map overlay. The second test builds the same action twice
 * and compares equality, hash and toString.
 */
package com.alvivik.beatcreate.ui.home;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.alvivik.beatcreate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app starts on the home menu, and each of its buttons leads where it should. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeMenuLeadsToCoursesRacesAndFixedMarks() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the main-thread work posted during setup before the buttons are read.
        shadowOf(Looper.getMainLooper()).idle();

        Button courses = activity.findViewById(R.id.manageCoursesButton);
        Button races = activity.findViewById(R.id.manageRacesButton);
        Button fixedMarks = activity.findViewById(R.id.manageFixedMarksButton);
        assertEquals("Manage courses", courses.getText().toString());
        assertEquals("Manage races", races.getText().toString());
        assertEquals("Manage fixed marks", fixedMarks.getText().toString());

        courses.performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the next call returns
        // only the intent that the races button starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseHomeActivity.class.getName(), next.getComponent().getClassName());

        races.performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RaceOptionsActivity.class.getName(), next.getComponent().getClassName());

        fixedMarks.performClick();
        // The fixed-marks button does not start an activity but navigates in place, so the looper
        // must run before the destination is read.
        shadowOf(Looper.getMainLooper()).idle();
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertEquals(R.id.mapOverlayFragment, nav.getCurrentDestination().getId());
    }

    @Test
    public void fixedMarksActionAsTheHomeMenuBuildsItComparesHashesAndPrints() {
        HomeFragmentDirections.ActionHomeToFixedMarks a = HomeFragmentDirections.actionHomeToFixedMarks().setIsAddingFixedMarks(true);
        HomeFragmentDirections.ActionHomeToFixedMarks b = HomeFragmentDirections.actionHomeToFixedMarks().setIsAddingFixedMarks(true);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // toString shows the action id and then both arguments; displayCompetitorsTracks was never
        // set and prints as false.
        assertEquals("ActionHomeToFixedMarks(actionId=" + R.id.actionHomeToFixedMarks
                + "){displayCompetitorsTracks=false, isAddingFixedMarks=true}", a.toString());
    }
}
