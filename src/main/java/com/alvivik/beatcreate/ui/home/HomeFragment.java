/*
 * Shows the home menu, where three buttons navigate to course management, race options and fixed
 * marks. The first two navigate by action id alone. The fixed-marks button goes through
 * HomeFragmentDirections to pass isAddingFixedMarks=true. Each time the fragment resumes, it calls
 * resetValues on the shared CourseManagerViewModel.
 */
package com.alvivik.beatcreate.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.models.CourseManagerViewModel;
import com.google.android.material.textfield.TextInputLayout;

public class HomeFragment extends Fragment {

    private TextInputLayout courseName, courseDescription, courseLocation;

    private CourseManagerViewModel courseManagerViewModel;

    public HomeFragment () {
    }

    @Override
    public void onCreate ( @Nullable Bundle savedInstanceState ) {

        super.onCreate ( savedInstanceState );

        // Uses the activity's provider, so this is the same instance the host activity created and
        // initialised.
        courseManagerViewModel = new ViewModelProvider ( requireActivity ( ) ).get(CourseManagerViewModel.class);
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState ) {

        return inflater.inflate(R.layout.fragment_home, container, false );
    }

    @Override
    public void onViewCreated ( @NonNull View view, @Nullable Bundle savedInstanceState ) {

        super.onViewCreated ( view, savedInstanceState );

        Button manageCourses = view.findViewById(R.id.manageCoursesButton);

        manageCourses.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {

                // findNavController(view) finds the controller by walking up from the clicked
                // button to the navigation host.
                Navigation.findNavController(view).navigate(R.id.actionHomeToCourse);
            }
        });

        Button manageRaces = view.findViewById(R.id.manageRacesButton);

        manageRaces.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {

                Navigation.findNavController(view).navigate(R.id.actionHomeToRaceOptions);
            }
        });

        Button manageFixedMarks = view.findViewById(R.id.manageFixedMarksButton);

        manageFixedMarks.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {

                // The Directions object puts isAddingFixedMarks=true in the destination's Bundle.
                // displayCompetitorsTracks is left unset, so getArguments sends false for it.
                HomeFragmentDirections.ActionHomeToFixedMarks action = HomeFragmentDirections.actionHomeToFixedMarks();
                action.setIsAddingFixedMarks(true);

                Navigation.findNavController(view).navigate(action);
            }
        });
    }

    @Override
    public void onResume () {
        super.onResume ( );

        // Runs on every resume, including a return here by back navigation, so the course model is
        // reset each time the menu shows again.
        courseManagerViewModel.resetValues();
    }

    private void addObservers () {

    }
}
