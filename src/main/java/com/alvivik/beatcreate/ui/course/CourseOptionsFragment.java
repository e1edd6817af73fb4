/*
 * Entry screen of the course section, with one button leading to course creation and one to the
 * course list for editing. Both reset the course manager view model shared through the activity
 * before navigating, so the next screen starts without values held for an earlier course.
 */
package com.alvivik.beatcreate.ui.course;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.models.CourseManagerViewModel;

/**
 * A simple {@link Fragment} subclass.
 */
public class CourseOptionsFragment extends Fragment {
    private CourseManagerViewModel courseManagerViewModel;

    public CourseOptionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity so the reset below reaches the same instance the other course
        // screens read.
        courseManagerViewModel =
                new ViewModelProvider(requireActivity()).get(CourseManagerViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_options, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addObservers();
        view.findViewById(R.id.createCourseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before navigating so a new course does not start from values held for an
                // earlier course.
                courseManagerViewModel.resetValues();
                Navigation.findNavController(v).navigate(R.id.actionCourseOptionsToCreateCourse);
            }
        });


        view.findViewById(R.id.editCourseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also reset on this path; selecting a course in the list fills the values in
                // again.
                courseManagerViewModel.resetValues();
                Navigation.findNavController(v).navigate(R.id.actionCourseOptionsToCourseList);
            }
        });
    }

    private void addObservers() {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
