/*
 * Hosts the home navigation graph. It inflates the layout with the navigation host, then gets the
 * activity-scoped CourseManagerViewModel and initialises it. It also obtains RaceManagerViewModel
 * so that instance exists for the fragments, and acts as the maps fragment listener with an empty
 * Uri callback.
 */
package com.alvivik.beatcreate.ui.home;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.models.CourseManagerViewModel;
import com.alvivik.beatcreate.models.RaceManagerViewModel;
import com.alvivik.beatlib.maps.GoogleMapsFragment;

public class HomeActivity extends AppCompatActivity implements GoogleMapsFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.activity_home );

        CourseManagerViewModel courseManagerViewModel =
                new ViewModelProvider(this).get(CourseManagerViewModel.class);

        courseManagerViewModel.initialise ();

        // RaceManagerViewModel is only obtained here; initialise() is not called on it in this
        // activity.
        RaceManagerViewModel raceManagerViewModel =
                new ViewModelProvider(this).get(RaceManagerViewModel.class);

        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.nav_host_fragment);

        NavController navController = navHostFragment.getNavController();
    }

    @Override
    public void onFragmentInteraction ( Uri uri ) {

    }
}
