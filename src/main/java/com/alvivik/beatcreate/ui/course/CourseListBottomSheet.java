/*
 * Bottom sheet dialog that shows the course list by hosting a CourseListFragment in its own
 * layout. On first creation it puts a new list fragment into its child fragment manager; after a
 * state restore it takes the fragment the manager restored under the shared tag instead of making
 * a second one.
 */
package com.alvivik.beatcreate.ui.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alvivik.beatcreate.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CourseListBottomSheet extends BottomSheetDialogFragment {
    /**
     * Tag under which the child list is stored and found again after a restore.
     */
    private static final String COURSE_FRAG_TAG = "CourseTag";

    // Child Fragments
    CourseListFragment courseListFragment;

    public static CourseListBottomSheet newInstance(){
        return new CourseListBottomSheet();
    }

    private void createNewFragments(){
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // create fragments & add to manager
        transaction.replace(R.id.fragment_course_list, courseListFragment = new CourseListFragment(), COURSE_FRAG_TAG);
        transaction.commit();
    }

    private void reinstateFragments(){
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // reinstate fragments
        transaction.replace(R.id.fragment_course_list, courseListFragment = (CourseListFragment) fragmentManager.findFragmentByTag(COURSE_FRAG_TAG), COURSE_FRAG_TAG);
        transaction.commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the child manager has already restored the list fragment, so making
        // a new one here would replace the restored instance.
        if(savedInstanceState == null)
            createNewFragments();
        else
            reinstateFragments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottomsheet_course_list, container, false);
    }
}
