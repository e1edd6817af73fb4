/*
 * Bottom sheet dialog whose layout holds a fragment_race_list container; once its view exists it
 * navigates its NavController by actionRaceBottomSheetIncRaceList. Two helpers place a
 * RaceListFragment in that container through the child fragment manager, one creating a new
 * instance and the other looking up the one already registered under RACE_LIST_FRAG_TAG.
 */
package com.alvivik.beatcreate.ui.race;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.alvivik.beatcreate.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class RaceListBottomSheet extends BottomSheetDialogFragment {

    /**
     * Holds whichever list fragment the most recent helper placed in the container.
     */
    RaceListFragment raceListFragment;
    private static final String RACE_LIST_FRAG_TAG = "RaceTag";

    public RaceListBottomSheet() {

    }

    public static RaceListBottomSheet newInstance() {
        return new RaceListBottomSheet();
    }

    private void createNewFragments() {

        // The child manager ties the list fragment to this dialog's lifecycle rather than the
        // activity's.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        raceListFragment = new RaceListFragment();

        // replace removes whatever occupies the container first, so repeated calls leave one list
        // fragment, tagged so reinstateFragments can find it.
        transaction.replace(R.id.fragment_race_list, raceListFragment, RACE_LIST_FRAG_TAG);
        transaction.commit();
    }

    /**
     * Expects a fragment already registered under RACE_LIST_FRAG_TAG in the child manager, because
     * findFragmentByTag returns null otherwise.
     */
    private void reinstateFragments() {

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        raceListFragment =
                (RaceListFragment) fm.findFragmentByTag(RACE_LIST_FRAG_TAG);

        transaction.replace(R.id.fragment_race_list, raceListFragment, RACE_LIST_FRAG_TAG);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottomsheet_race_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The sheet must sit under a navigation host, since findNavController throws
        // IllegalStateException when none is found; because this runs in onViewCreated, the
        // navigation repeats each time the view is recreated.
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.actionRaceBottomSheetIncRaceList);
    }

}
