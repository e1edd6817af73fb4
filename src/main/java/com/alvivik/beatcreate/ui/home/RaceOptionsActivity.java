/*
 * Hosts the race option screens. It creates and initialises the activity-scoped
 * RaceManagerViewModel and CourseManagerViewModel on every onCreate, so RaceOptionsFragment and
 * the screens it opens share those instances. It also acts as the listener for the map overlay,
 * maps and RaceOptionsFragment interfaces, and takes no action on their Uri callback.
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
import com.alvivik.beatcreate.ui.map.MapOverlayFragment;
import com.alvivik.beatlib.maps.GoogleMapsFragment;

public class RaceOptionsActivity extends AppCompatActivity implements MapOverlayFragment.OnFragmentInteractionListener, GoogleMapsFragment.OnFragmentInteractionListener, RaceOptionsFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {

        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.activity_race_options );

        // The race model is initialised before the course model. Both calls run again on the kept
        // instances after a configuration change.
        RaceManagerViewModel raceManagerViewModel = new ViewModelProvider(this).get(RaceManagerViewModel.class);

        raceManagerViewModel.initialise ();

        CourseManagerViewModel courseManagerViewModel = new ViewModelProvider(this).get(CourseManagerViewModel.class);

        courseManagerViewModel.initialise ();

        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.nav_host_fragment);

        NavController navController = navHostFragment.getNavController();
    }

    @Override
    public void onFragmentInteraction ( Uri uri ) {

    }
}
