/*
 * Bottom sheet that lists recorded tracks one page at a time and, when a track is tapped, loads
 * its route and hands it to the map overlay. getResults asks the server for a page of results,
 * newest first. setResults rebuilds the TrackRowCard adapter around the accumulated list and
 * installs a scroll listener. When the last row is fully visible, that listener calls loadMore,
 * which shows a null placeholder row for a second and then requests the page that follows the rows
 * already held. The isLoading flag, limitStart and mResultsList are shared by these steps and by
 * the network callbacks.
 */
package com.alvivik.beatcreate.ui.tracks;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.app.BeatCreateApp;
import com.alvivik.beatcreate.listeners.TrackSelectHandler;
import com.alvivik.beatcreate.models.CourseManagerViewModel;
import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Results;
import com.alvivik.beatlib.listeners.general.ScrollHandler;
import com.alvivik.beatlib.models.TrackingDataModel;
import com.alvivik.beatlib.server.GetRaceService;
import com.alvivik.beatlib.server.NetworkingInstance;
import com.alvivik.beatlib.utils.Constants;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrackListDialog extends BottomSheetDialogFragment {

    private RecyclerView trackRowView;

    /**
     * When set, it is told the offset and page size before each further page is fetched.
     */
    private ScrollHandler scrollHandler;

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private CourseManagerViewModel courseManagerViewModel;
    private TrackingDataModel routeOverviewModel;

    /**
     * Retrofit service used for every page request.
     */
    private GetRaceService raceService = NetworkingInstance.getNetworkInstance().create(GetRaceService.class);
    /**
     * Rows gathered across all pages; the list may end in a single null placeholder while loadMore
     * waits, and the adapter reads this same list.
     */
    private ArrayList<Results> mResultsList = new ArrayList<>();

    private View view;
    /**
     * True from the moment a further page is requested until its response or failure arrives, so
     * scrolling cannot start a second request in between.
     */
    private boolean isLoading = false;

    /**
     * When above zero, pages are filtered by this course instead of by sailor.
     */
    private int courseId = 0;
    /**
     * Offset of the next page; zero means the first page, whose response replaces the list instead
     * of extending it.
     */
    private int limitStart = 0;
    /**
     * Page size, and also the least number of rows a list must have before reaching its end asks
     * for more.
     */
    private int limitRange = 10;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TrackListDialog() {
    }

    public static TrackListDialog newInstance(String param1, String param2) {
        return new TrackListDialog();
    }

    // Shows a loading row, then after a short delay removes it and fetches the next page
    private void loadMore() {
        // TrackRowCard draws this null entry as a loading row.
        mResultsList.add(null);
        // Posted so the insert notification runs outside the onScrolled callback that called
        // loadMore, because RecyclerView rejects adapter changes made inside a scroll callback.
        trackRowView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemInserted(mResultsList.size() - 1);
            }
        });

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read while the placeholder is still the last entry, so it equals the count of
                // real rows: with 10 results the list holds 11 entries, limitStart becomes 10, and
                // the next page starts at row 10.
                limitStart = mResultsList.size() - 1;
                // Removes the placeholder; scrollPosition is its old index, which is 10 in the
                // same example.
                mResultsList.remove(mResultsList.size() - 1);
                int scrollPosition = mResultsList.size();
                mAdapter.notifyItemRemoved(scrollPosition);

                if(scrollHandler != null) {
                    scrollHandler.onScroll(limitStart, limitRange);
                }
                getResults();
            }
        }, 1000);
    }

    private void getResults() {
        DbCriteria criteria = new DbCriteria(-1);

        // With a course id, every result on that course is listed; otherwise users below super
        // admin see only their own results, and super admins see everyone's.
        if(courseId > 0) {
            criteria.getCriteriaList().add(new Criteria("courseId", "=", "" + courseId));
        } else {
            if(BeatCreateApp.readUserFromSharedPref().getUserType() < Constants.USER_SUPER_ADMIN) {
                criteria.getCriteriaList().add(new Criteria("sailorId", "=", "" + BeatCreateApp.getCurrentUserId()));
            }
        }

        // Newest first, so each further page holds older results.
        criteria.setSort("startTime");
        criteria.setSortOrder("desc");
        criteria.setLimitStart("" + limitStart);
        criteria.setLimitRange("" + limitRange);

        raceService.getResultsMinusLaps(criteria).enqueue(new Callback<ArrayList<Results>>() {
            @Override
            public void onResponse(Call<ArrayList<Results>> call, Response<ArrayList<Results>> response) {
                if (response.code() == 200) {
                    // Later pages are appended to the gathered list, while the first page replaces
                    // it with the response body itself.
                    if (limitStart != 0) {
                        for (int i = 0; i < response.body().size(); i++) {
                            mResultsList.add(response.body().get(i));
                        }
                    } else {
                        mResultsList = new ArrayList<>();
                        mResultsList = response.body();
                    }

                    // Rebuilds the adapter around the updated list; clearing isLoading after that
                    // lets the next scroll to the end fetch again.
                    setResults();
                    isLoading = false;
                } else {
                    // An error also ends the load, so scrolling can ask for the page again. Once
                    // the dialog is dismissed getActivity() is null, but the view's context is not.
                    isLoading = false;
                    Toast.makeText(view.getContext(), response.message(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Results>> call, Throwable t) {
                isLoading = false;
                Toast.makeText(view.getContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setResults() {
        // A new adapter is built for every page, so the list starts at the top again unless it is
        // moved back at the end of this method.
        mAdapter = new TrackRowCard(mResultsList);
        ((TrackRowCard) mAdapter).addTrackSelectHandler(new TrackSelectHandler() {
            @Override
            public void onTrackSelected(Results results) {
                // Limits the tracking points to the tapped result's race, sailor and boat, ordered
                // by time so the route runs from start to finish.
                DbCriteria criteria = new DbCriteria(BeatCreateApp.getCurrentUserId());

                criteria.getCriteriaList().add(new Criteria("raceId", "=", "" + results.getRaceId()));
                criteria.getCriteriaList().add(new Criteria("sailorId", "=", "" + results.getSailorId()));
                criteria.getCriteriaList().add(new Criteria("boatId", "=", "" + results.getBoatId()));

                criteria.setSort("timeAtPositionMillis");
                criteria.setSortOrder("asc");

                // The observer is registered before the request so it catches the route the
                // request publishes; because it is bound to the dialog, onStop drops it if the
                // dialog stops first.
                routeOverviewModel.getRouteOverviewLiveData().observe(TrackListDialog.this, routeOverview -> {
                    if(routeOverview != null) {
                        // The first route to arrive is the one shown: every tap's observer goes
                        // here, so a second tap neither adds its track again nor navigates twice.
                        routeOverviewModel.getRouteOverviewLiveData().removeObservers(TrackListDialog.this);
                        courseManagerViewModel.addTrackToOverlay(routeOverview);
                        NavHostFragment.findNavController(TrackListDialog.this).navigate(R.id.action_trackListDialog_to_mapOverlayFragment);
                    }
                });
                routeOverviewModel.getRouteOverview(criteria);
            }
        });
        trackRowView.setAdapter(mAdapter);

        // One scroll listener at a time: each page replaces the previous one.
        trackRowView.clearOnScrollListeners();
        trackRowView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {

                    System.out.println("Last position = " + layoutManager.findLastCompletelyVisibleItemPosition());
                    // Fires when the final row of the gathered list is fully visible.
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == mResultsList.size() - 1) {
                        // Only a full page can have more behind it: with limitRange 10, a list of
                        // 7 rows never asks for another page, while a list of 10 or more does.
                        if(mResultsList.size() > limitRange - 1) {
                            loadMore();
                            // Setting this after loadMore returns is still in time, because
                            // loadMore only posts its work.
                            isLoading = true;
                        }
                    }
                }
            }
        });

        // After a further page, the new adapter starts at the top, so this jumps back near where
        // the pages meet; for example, 20 rows with limitRange 10 scroll to position 11.
        if(mResultsList.size() > limitRange) {
            trackRowView.scrollToPosition(mResultsList.size() - (limitRange - 1));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity-scoped, so other fragments of the same activity see the tracks added to the
        // overlay here.
        courseManagerViewModel = new ViewModelProvider(requireActivity()).get(CourseManagerViewModel.class);
        // Scoped to this dialog, so the route data goes away with the dialog.
        routeOverviewModel = new ViewModelProvider(this).get(TrackingDataModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_track_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        addObservers();
        // This only enqueues the request; setResults, which uses trackRowView, runs later in the
        // callback.
        getResults();

        trackRowView = view.findViewById(R.id.trackListView);
        trackRowView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        trackRowView.setLayoutManager(mLayoutManager);
    }

    private void addObservers() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the route observer so a route that arrives after the dialog stops cannot add a
        // track or navigate.
        routeOverviewModel.getRouteOverviewLiveData().removeObservers(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
