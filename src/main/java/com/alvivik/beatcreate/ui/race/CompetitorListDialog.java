/*
 * Shows race competitors in a bottom sheet list, in one of two modes chosen by a navigation flag.
 * In the default mode it asks the race data model for possible competitors on the race date, ten
 * at a time. It merges each returned race entry into the activity-scoped competitor list of
 * RaceManagerViewModel and lets the user mark or unmark participants there. In track-selection
 * mode it lists only the already selected participants, and choosing one fetches that competitor's
 * route, adds it to the course view model's overlay and pops the back stack. Results arrive
 * through LiveData observers, which rebuild the adapter and clear the loading flag that keeps the
 * scroll listener from starting a second page request.
 */
package com.alvivik.beatcreate.ui.race;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.app.BeatCreateApp;
import com.alvivik.beatcreate.listeners.CompetitorSelectionHandler;
import com.alvivik.beatcreate.models.CourseManagerViewModel;
import com.alvivik.beatcreate.models.RaceManagerViewModel;
import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Race;
import com.alvivik.beatlib.data.RaceEntry;
import com.alvivik.beatlib.data.racemanager.RaceCompetitor;
import com.alvivik.beatlib.listeners.general.ScrollHandler;
import com.alvivik.beatlib.models.CreateRaceDataModel;
import com.alvivik.beatlib.models.TrackingDataModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class CompetitorListDialog extends BottomSheetDialogFragment {

    /**
     * Rows handed to the adapter; while a page is loading, its last element is a temporary null.
     */
    private ArrayList<RaceCompetitor> competitorList = new ArrayList<>();
    private RecyclerView competitorRowView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Set when the scroll listener starts a page request and cleared when the race-competitors
     * observer has added the result, so further scrolling in between starts no second request.
     */
    private boolean isLoading = false;
    private ScrollHandler scrollHandler;
    private CreateRaceDataModel oldCreateRaceDataModel;
    /**
     * Scoped to the activity, so its competitor list and participant count outlive this dialog and
     * are the same instance any other fragment of that activity obtains.
     */
    private RaceManagerViewModel raceManagerViewModel;
    private CourseManagerViewModel courseManagerViewModel;
    private TrackingDataModel trackingDataModel;
    /**
     * Offset of the next page; loadMore sets it to the number of real rows already listed.
     */
    private int limitStart = 0;
    /**
     * Page size sent with every default-mode request.
     */
    private int limitRange = 10;
    private View view;
    /**
     * Read from the displayOnlySelectedCompetitors argument in onViewCreated.
     */
    private boolean displayForTrackSelection = false;

    /**
     * Appends a null row and announces the insertion through competitorRowView.post, then after
     * one second removes it and requests the next page. Example with 10 rows: the null makes the
     * size 11 and is inserted at position 10; after the delay limitStart becomes 10, the null is
     * removed at position 10, and the request asks for 10 rows starting at offset 10.
     */
    private void loadMore() {
        competitorList.add(null);
        competitorRowView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemInserted(competitorList.size() - 1);
            }
        });

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Taken before the null row is removed, so it equals the count of real rows.
                limitStart = competitorList.size() - 1;
                competitorList.remove(competitorList.size() - 1);
                int scrollPosition = competitorList.size();
                mAdapter.notifyItemRemoved(scrollPosition);

                if (scrollHandler != null) {
                    scrollHandler.onScroll(limitStart, limitRange);
                }
                getCompetitors();
            }
        }, 1000);
    }

    /**
     * Shows the selected participants when choosing a track, otherwise requests the possible competitors
     * for the race date.
     */
    private void getCompetitors() {

        if (displayForTrackSelection) {
            // Filters the shared list by its participant flag and adds the matches to whatever
            // competitorList already holds, then shows them at once without any request.
            ArrayList<RaceCompetitor> originalCompetitorList = raceManagerViewModel.getRaceCompetitors().getValue();
            for (RaceCompetitor competitor : originalCompetitorList) {
                if (competitor.isSelectedAsParticipant()) {
                    competitorList.add(competitor);
                }
            }
            setCompetitors();
        } else {
            // Filters by the current user and the race date in milliseconds, with offset and size
            // passed as strings; the rows come back through the race-competitors observer, not
            // from this call.
            DbCriteria dbCriteria = new DbCriteria(BeatCreateApp.getCurrentUserId());

            dbCriteria.getCriteriaList().add(new Criteria("raceDateMillis", "=",
                    "" + raceManagerViewModel.getRaceDate().getMillis()));

            dbCriteria.setLimitStart("" + limitStart);
            dbCriteria.setLimitRange("" + limitRange);

            oldCreateRaceDataModel.getPossibleCompetitors(dbCriteria);
        }
    }

    private void setCompetitors() {

        // A new adapter over the same list is built on every call, and the selection handler is
        // attached to that new adapter.
        mAdapter = new CompetitorRowCard(competitorList);

        ((CompetitorRowCard) mAdapter).addCompetitorSelectedHandler(new CompetitorSelectionHandler() {
            @Override
            public void onCompetitorSelected(RaceCompetitor raceCompetitor) {
                // Selection only counts in the default mode; it is written onto every shared-list
                // entry with the same entry id, and the participant count moves by one for each
                // match.
                if (!displayForTrackSelection) {
                    RaceEntry selectedRaceEntry = raceCompetitor.getEntry();
                    for (RaceCompetitor competitor : raceManagerViewModel.getRaceCompetitors().getValue()) {
                        if (competitor.getEntryId() == selectedRaceEntry.getEntryId()) {
                            competitor.setSelectedAsParticipant(true);
                            raceManagerViewModel.setSelectedParicipants(raceManagerViewModel.getSelectedParicipants() + 1);
                        }
                    }
                }
            }

            @Override
            public void onCompetitorDeSelected(RaceCompetitor raceCompetitor) {
                if (!displayForTrackSelection) {
                    RaceEntry selectedRaceEntry = raceCompetitor.getEntry();
                    for (RaceCompetitor competitor : raceManagerViewModel.getRaceCompetitors().getValue()) {
                        if (competitor.getEntryId() == selectedRaceEntry.getEntryId()) {
                            competitor.setSelectedAsParticipant(false);
                            raceManagerViewModel.setSelectedParicipants(raceManagerViewModel.getSelectedParicipants() - 1);
                        }
                    }
                }
            }

            @Override
            public void onCompetitorTrackSelected(RaceCompetitor raceCompetitor) {
                if (displayForTrackSelection) {
                    // Asks for one competitor's route by race, sailor and boat id, sorted by time
                    // at position in ascending order; the result arrives in the route-overview
                    // observer.
                    DbCriteria dbCriteria = new DbCriteria(BeatCreateApp.getCurrentUserId());

                    dbCriteria.getCriteriaList().add(new Criteria("raceId", "=",
                            "" + raceCompetitor.getRace().getRaceId()));

                    dbCriteria.getCriteriaList().add(new Criteria("sailorId", "=",
                            "" + raceCompetitor.getEntry().getSailorId()));

                    dbCriteria.getCriteriaList().add(new Criteria("boatId", "=",
                            "" + raceCompetitor.getEntry().getBoatId()));

                    dbCriteria.setSort("timeAtPositionMillis");
                    dbCriteria.setSortOrder("asc");

                    trackingDataModel.getRouteOverview(dbCriteria);
                }
            }
        });
        competitorRowView.setAdapter(mAdapter);

        /**
         * This will add an on scroll listener for the competitor row view, in place of the one
         * added for the previous page
         */
        competitorRowView.clearOnScrollListeners();
        competitorRowView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading) {
                    System.out.println("Last position = " + linearLayoutManager.findLastCompletelyVisibleItemPosition());
                    // Loads more only when the last list row is fully visible and at least ten
                    // rows are present, which means a full first page came back. Selection mode
                    // lists every selected participant at once, so it never pages.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == competitorList.size() - 1) {
                        //bottom of list!
                        if (competitorList.size() > 9 && !displayForTrackSelection) {
                            // isLoading is set right after loadMore returns; both steps of
                            // loadMore are posted, so the flag is already true before either of
                            // them runs.
                            loadMore();
                            isLoading = true;
                        }
                    }
                }
            }
        });

        //if there are more than 10 competitors in this list, scroll to 9 items before its end
        if (competitorList.size() > 10) {
            // Example: with 20 rows the list scrolls to position 11.
            competitorRowView.scrollToPosition(competitorList.size() - 9);
        }

    }

    private void addObservers() {

        /**
         * There is a possible competitor update, so go get them
         *
         */
        oldCreateRaceDataModel.getRaceCompetitors().observe(getViewLifecycleOwner(), raceList -> {

            RaceCompetitor raceCompetitor;
            for (Race race : raceList) {
                raceCompetitor = new RaceCompetitor();

                if (race != null) {

                    // Only the first entry of a race is used; a race with no entries gives a
                    // competitor with no entry id or entry set.
                    if (race.getRaceEntries().size() > 0) {
                        raceCompetitor.setEntryId(race.getRaceEntries().get(0).getEntryId());
                        raceCompetitor.setEntry(race.getRaceEntries().get(0));
                    }
                    raceCompetitor.setRace(race);

                    boolean existsInList = false;
                    // Entries already in the activity-scoped list are listed as that entry, with
                    // its selection, so repeated pages or reopening the dialog do not add them
                    // twice.
                    for (RaceCompetitor competitor : raceManagerViewModel.getRaceCompetitors().getValue()) {
                        if (competitor.getEntryId() == raceCompetitor.getEntryId()) {
                            existsInList = true;
                            raceCompetitor = competitor;
                        }
                    }

                    if (!existsInList) {
                        // New entries are added to the shared list, so the selection handler's
                        // entry-id search finds them later and their flags outlive the dialog.
                        raceManagerViewModel.getRaceCompetitors().getValue().add(raceCompetitor);
                    }
                    competitorList.add(raceCompetitor);
                }
            }
            // The adapter is rebuilt before isLoading is cleared, so the next scroll check sees
            // the new rows.
            setCompetitors();

            isLoading = false;
        });

        trackingDataModel.getRouteOverviewLiveData().observe(getViewLifecycleOwner(), dbRouteOverview -> {

            if (dbRouteOverview != null) {
                // Adds the route to the activity-scoped course model, so it remains available
                // after this dialog is popped.
                courseManagerViewModel.addTrackToOverlay(dbRouteOverview);

                CompetitorListDialogDirections.actionCompetitorListDialogToMapOverlayFragment().setDisplayCompetitorsTracks(true);
                // Goes back once a non-null route has been handed to the course model.
                NavHostFragment.findNavController(this).popBackStack();
            }
        });
    }


    @SuppressWarnings("unused")
    public static CompetitorListDialog newInstance() {
        return new CompetitorListDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        raceManagerViewModel = new ViewModelProvider(requireActivity()).get(RaceManagerViewModel.class);
        courseManagerViewModel = new ViewModelProvider(requireActivity()).get(CourseManagerViewModel.class);
        // The two data models are scoped to this dialog, unlike the race and course view models
        // above, so each new dialog instance gets its own LiveData while race and course state
        // persist.
        oldCreateRaceDataModel = new ViewModelProvider(this).get(CreateRaceDataModel.class);
        trackingDataModel = new ViewModelProvider(this).get(TrackingDataModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_competitor_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;
        // Chooses the mode before any list is built, since getCompetitors and the handlers branch
        // on it.
        displayForTrackSelection = CompetitorListDialogArgs.fromBundle(getArguments()).getDisplayOnlySelectedCompetitors();
        competitorRowView = view.findViewById(R.id.competitorListView);
        competitorRowView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        competitorRowView.setLayoutManager(mLayoutManager);
        // Observers are attached first; then the first page is requested, or in selection mode the
        // selected participants are shown at once.
        addObservers();
        getCompetitors();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        raceManagerViewModel.getRaceCompetitors().removeObservers(this);
        trackingDataModel.getRouteOverviewLiveData().removeObservers(getViewLifecycleOwner());
        oldCreateRaceDataModel.getRaceCompetitors().removeObservers(this);

    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
