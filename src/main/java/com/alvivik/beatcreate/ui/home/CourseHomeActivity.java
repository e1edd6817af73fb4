/*
 * Hosts the course-editing screens inside a navigation host layout. It creates the activity-scoped
 * CourseManagerViewModel and initialises it, so fragments that ask requireActivity() for that
 * class get this same instance. It also acts as the interaction listener for the map overlay, maps
 * and track list fragments, and takes no action when their Uri callback arrives.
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
import com.alvivik.beatcreate.ui.map.MapOverlayFragment;
import com.alvivik.beatcreate.ui.tracks.TrackListDialog;
import com.alvivik.beatlib.maps.GoogleMapsFragment;

public class CourseHomeActivity extends AppCompatActivity implements MapOverlayFragment.OnFragmentInteractionListener, GoogleMapsFragment.OnFragmentInteractionListener, TrackListDialog.OnFragmentInteractionListener{

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {

        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.activity_course_home );

        // The provider keeps the view model across configuration changes, so after a rotation
        // initialise() runs again on the kept instance rather than on a new one.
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
