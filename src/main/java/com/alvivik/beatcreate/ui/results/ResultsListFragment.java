/*
 * Shows the shared race view model's results list in a vertical RecyclerView. The view model is
 * fetched in onCreate from the activity scope, so other fragments of the same activity get the
 * same instance. onViewCreated registers the observer and then sets up the list, and each list the
 * view model publishes replaces the adapter through setResults. Observers are removed again in
 * onStop.
 */
package com.alvivik.beatcreate.ui.results;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.models.RaceManagerViewModel;
import com.alvivik.beatlib.data.Results;

import java.util.ArrayList;

public class ResultsListFragment extends Fragment {


    private RecyclerView resultsRowView;

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private View view;

    private ArrayList<Results> resultsList = new ArrayList<>();

    private RaceManagerViewModel raceManagerViewModel;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ResultsListFragment() {
    }

    private void addObservers() {
        raceManagerViewModel.getResultsList().observe(getViewLifecycleOwner(), new Observer<ArrayList<Results>>() {
            @Override
            public void onChanged(ArrayList<Results> results) {
                // Java assigns the reference here, so the adapter built next reads the very list
                // the view model published.
                resultsList = results;
                setResults();
            }
        });
    }

    private void setResults() {
        // A new adapter is built on every update instead of sending change notifications, so any
        // change to the list shows in full, including one where the list gets shorter.
        mAdapter = new ResultsRowCard(resultsList);
        resultsRowView.setAdapter(mAdapter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        raceManagerViewModel = new ViewModelProvider(getActivity()).get(RaceManagerViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_results_list, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // Registering before resultsRowView is assigned works because LiveData only delivers once
        // the view lifecycle is started, and that happens after this method returns.
        addObservers();

        resultsRowView = view.findViewById(R.id.resultsListView);
        resultsRowView.setHasFixedSize(true);

        // Rows are stacked vertically, one result card under another.
        mLayoutManager = new LinearLayoutManager(getActivity());
        resultsRowView.setLayoutManager(mLayoutManager);
    }



    @Override
    public void onStop() {
        super.onStop();
        raceManagerViewModel.getResultsList().removeObservers(this);
    }

}
