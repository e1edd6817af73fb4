/*
 * Edits one course's name, description, location and status through form fields tied to the course
 * LiveData in the activity-scoped CourseManagerViewModel. An observer copies the current course
 * into the fields, and updateModelValues writes the fields back onto that same object before the
 * screen either navigates to the map overlay or passes the course to CourseDataModel.modifyCourse.
 * When CourseDataModel reports an updated course, the fragment installs it as the current course,
 * turns on edit mode, loads its points and shows a snackbar. A share button sends an invite text
 * carrying the course id through the system chooser.
 */
package com.alvivik.beatcreate.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.models.CourseManagerViewModel;
import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.models.CourseDataModel;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class CourseHomeFragment extends Fragment {

    /**
     * Bound in onViewCreated and null before it, so the observers and click handlers that read
     * them only run after the view exists.
     */
    private TextInputLayout courseName, courseDescription, courseLocation;
    private AutoCompleteTextView courseStatus;

    private CourseManagerViewModel courseManagerViewModel;
    /**
     * Activity-scoped CourseDataModel: modifyCourse hands it the course, and its getUpdatedCourse
     * stream brings a course back.
     */
    private CourseDataModel courseViewModel;

    @Override
    public void onCreate ( @Nullable Bundle savedInstanceState ) {

        super.onCreate ( savedInstanceState );

        // Both models come from the activity's provider, not the fragment's, so they outlive this
        // fragment's view and are the instances the other fragments of the activity see.
        courseManagerViewModel = new ViewModelProvider ( requireActivity ( ) ).get(CourseManagerViewModel.class);

        courseViewModel = new ViewModelProvider ( requireActivity ( ) ).get ( CourseDataModel.class );
    }

    /**
     * Fills the status dropdown with three fixed labels. The click position indexes nameList
     * directly, so the adapter list and the labels stay in the same order: position 1 stores
     * "Public".
     */
    private void createStatusSpinner ( View layout ) {

        ArrayList<String> nameList = new ArrayList<>();

        nameList.add ( "Private" );
        nameList.add ( "Public" );
        nameList.add("Deleted");

        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, nameList);

        AutoCompleteTextView status = layout.findViewById(R.id.statusSpinner);

        status.setAdapter(statusAdapter);

        status.setOnItemClickListener(new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick ( AdapterView<?> adapterView, View view, int position, long id ) {

                // The label is written onto the course object in place without setValue, so
                // observers of getCourse are not called. It requires getCourse to hold a course,
                // because a null value would throw here.
                courseManagerViewModel.getCourse ().getValue().setStatus(nameList.get(position));
            }
        });
    }

    private void addObservers ( View layout ) {

        // A null course leaves the fields as they are. Any non-null course overwrites all four
        // fields, including text the user has typed but not yet copied to the model.
        courseManagerViewModel.getCourse ().observe(getViewLifecycleOwner(), courseDef -> {

            if ( courseDef != null ) {

                courseName.getEditText().setText(courseDef.getCourseName());
                courseLocation.getEditText().setText(courseDef.getCourseLocation());
                courseDescription.getEditText().setText(courseDef.getDescription());
                // Passing false keeps the AutoCompleteTextView from filtering on the new text, so
                // the dropdown still offers all three statuses.
                courseStatus.setText(courseDef.getStatus(), false);
            }
        });

        courseViewModel.getUpdatedCourse ().observe(getViewLifecycleOwner(), courseDefEvent -> {

            if ( courseDefEvent != null ) {

                // Only a non-null course returned by getContentIfNotHandled is applied. If the
                // event yields null, the screen and model stay unchanged.
                CourseDef thisCourse = courseDefEvent.getContentIfNotHandled ();

                if ( thisCourse != null ) {

                    // The course is set first, which fires the observer above to refill the
                    // fields. Edit mode and the course's points are then applied to the shared
                    // model.
                    courseManagerViewModel.getCourse ().setValue (thisCourse);
                    courseManagerViewModel.setInCourseEditMode(true);
                    courseManagerViewModel.updatePointsFromServer(thisCourse.getCoursePoints());

                    Snackbar.make(layout.findViewById(R.id.courseHomeFrag), "Course Updated", BaseTransientBottomBar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Copies the three text fields onto the current course. Status is left out because the
     * dropdown listener already writes it when a status is picked. Requires a non-null course.
     */
    private void updateModelValues () {

        courseManagerViewModel.getCourse ().getValue().setCourseName(courseName.getEditText().getText().toString());
        courseManagerViewModel.getCourse ().getValue().setDescription(courseDescription.getEditText().getText().toString());
        courseManagerViewModel.getCourse ().getValue().setCourseLocation(courseLocation.getEditText ().getText ().toString());
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState ) {
        // Inflate the layout for this fragment
        return inflater.inflate ( R.layout.fragment_course_home, container, false );
    }

    @Override
    public void onViewCreated ( @NonNull View view, @Nullable Bundle savedInstanceState ) {

        super.onViewCreated ( view, savedInstanceState );

        courseName = view.findViewById(R.id.courseName);
        courseDescription = view.findViewById(R.id.courseDescription);
        courseLocation = view.findViewById(R.id.courseLocation);
        courseStatus = view.findViewById(R.id.statusSpinner);

        createStatusSpinner(view);
        addObservers ( view );

        view.findViewById (R.id.addEditCourseMarkButton).setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {

                // The name is the only required field, and this check applies to the map button
                // alone. An empty name shows the error and keeps the user on this screen.
                if ( courseName.getEditText().length() == 0 ) {

                    courseName.setError("This is a required field");
                }
                else {

                    // Clears any error left from an earlier empty attempt.
                    courseName.setError ( null );

                    // The fields are copied into the shared model before navigating, so the edits
                    // remain in the model after this view is gone.
                    updateModelValues();

                    // Navigates by the bare action id, without a CourseHomeFragmentDirections
                    // object, so this call sets neither flag.
                    NavHostFragment.findNavController(CourseHomeFragment.this).navigate(R.id.action_courseHomeFragment_to_mapOverlayFragment);
                }
            }
        });

        view.findViewById (R.id.saveCourseButton).setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {

                // Save copies the fields without the name check. The result returns through the
                // getUpdatedCourse observer set up in addObservers.
                updateModelValues();

                courseViewModel.modifyCourse(courseManagerViewModel.getCourse().getValue());
            }
        } );

        view.findViewById (R.id.shareCourseButton).setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {

                // The invite text embeds the current course's id, so it needs a course to be set.
                // With no course, getValue() is null and this line throws.
                String inviteMessage  = "Check out the course I have created in Beat Racing.  See if you can set the fastest time. \n\n" +
                                        "https://www.app-site.example/course.html?courseId="+ courseManagerViewModel.getCourse ().getValue().getCourseId() + "\n\n" +
                                        "Download Beat Racing today from the links on the website: https://www.app-site.example";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Beat Racing Challenge");
                sendIntent.putExtra(Intent.EXTRA_TEXT, inviteMessage);
                sendIntent.setType("text/plain");

                // createChooser shows the app picker on every share instead of sending straight to
                // a default app.
                Intent shareIntent = Intent.createChooser(sendIntent, "Beat Racing");

                startActivity(shareIntent);
            }
        });
    }

    /**
     * Removes the observers from both streams every time the fragment stops.
     */
    @Override
    public void onStop () {
        super.onStop ( );

        courseManagerViewModel.getCourse ().removeObservers(this);
        courseViewModel.getUpdatedCourse ().removeObservers(this);

    }
}
