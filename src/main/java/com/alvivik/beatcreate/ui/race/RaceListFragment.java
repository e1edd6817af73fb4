/*
 * Shows races in a RecyclerView, ten at a time, newest id first. onViewCreated attaches an
 * observer to the activity-scoped race view model's LiveData and then requests the first page.
 * Each delivered page either replaces the list, when limitStart is 0, or is appended, after which
 * a new RaceRowCard adapter and scroll listener are installed. Scrolling until the last row is
 * fully visible appends a null placeholder that the adapter draws as a loading row; a second later
 * the placeholder is removed, limitStart moves to the row count and the next page is requested.
 * Tapping a row copies the race and its course into the view models before navigating to race
 * home.
 */
package com.alvivik.beatcreate.ui.race;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.app.BeatCreateApp;
import com.alvivik.beatcreate.models.CourseManagerViewModel;
import com.alvivik.beatcreate.models.RaceManagerViewModel;
import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.racemanager.RaceManager;
import com.alvivik.beatlib.listeners.general.ScrollHandler;
import com.alvivik.beatlib.listeners.race.RaceManagerSelectionHandler;
import com.alvivik.beatlib.utils.Constants;

import java.util.ArrayList;

public class RaceListFragment extends Fragment {

    private View view;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private RaceManagerViewModel raceManagerViewModel;
    private CourseManagerViewModel courseManagerViewModel;

    private RecyclerView raceRowView;

    /**
     * Rows shown by the adapter; a trailing null marks the loading row while the next page is
     * awaited.
     */
    private ArrayList<RaceManager> raceManagerList;

    private ScrollHandler scrollHandler;

    /**
     * Offset of the next page requested; 0 also tells the observer that the delivered page
     * replaces the list rather than extending it.
     */
    private int limitStart = 0;
    /**
     * Page size, and also the minimum row count the scroll listener needs before it asks for more.
     */
    private int limitRange = 10;

    /**
     * Set when a load starts and cleared when a page arrives, so repeated scroll callbacks at the
     * end start only one load.
     */
    private boolean isLoading = false;

    public RaceListFragment() {
        raceManagerList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taking both view models from the activity lets them outlive this fragment and be shared
        // with other fragments of the same activity.
        raceManagerViewModel = new ViewModelProvider(requireActivity()).get(RaceManagerViewModel.class);
        courseManagerViewModel = new ViewModelProvider(requireActivity()).get(CourseManagerViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_race_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        // A new view lists from the first page again, so the last page that the LiveData
        // delivers again, and the page requested below, replace the list instead of repeating
        // rows. The observer is attached before the first page is requested.
        limitStart = 0;
        addObservers();
        getRaceManagers();

        // The LiveData observer does not fire until the view lifecycle is started, so this view is
        // set by the time setRaceManagers uses it; addListeners below also needs it.
        raceRowView = view.findViewById(R.id.raceListView);
        addListeners();
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        raceRowView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        raceRowView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Example: with 10 rows the null makes 11; after 1000 ms the delayed task sets limitStart to
     * 10, removes index 10 and requests rows from offset 10 with range 10.
     */
    private void loadMore() {

        raceManagerList.add(null);
        // Posted so the insert notification runs after the current scroll callback returns, since
        // loadMore is called from onScrolled.
        raceRowView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemInserted(raceManagerList.size() - 1);
            }
        });

        // A Handler made without a looper binds to the current thread's looper, the main thread
        // here, so the delayed task can touch the views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read before removing the placeholder, so size - 1 equals the number of real
                // rows.
                limitStart = raceManagerList.size() - 1;
                raceManagerList.remove(raceManagerList.size() - 1);
                int scrollPosition = raceManagerList.size();
                mAdapter.notifyItemRemoved(scrollPosition);

                // Optional listener told the offset and range of the page about to be requested.
                if (scrollHandler != null) {
                    scrollHandler.onScroll(limitStart, limitRange);
                }

                getRaceManagers();

            }
        }, 1000);
    }

    /**
     * Results do not come back from this method; the view model publishes them to the LiveData
     * that addObservers watches.
     */
    private void getRaceManagers(){

        DbCriteria criteria = new DbCriteria(BeatCreateApp.getCurrentUserId());

        // Users below super admin are limited to their home club's races; when no home club is
        // set, no organisation filter is added.
        if (BeatCreateApp.getCurrentUserType() < Constants.USER_SUPER_ADMIN) {
            if (BeatCreateApp.readUserFromSharedPref().getHomeClubFromList() != null) {
                criteria.getCriteriaList().add(new Criteria("organisationId", "=", "" + BeatCreateApp.readUserFromSharedPref().getHomeClubFromList().getClubId()));
            }
        }

        criteria.setSort("id");
        criteria.setSortOrder("desc");

            // The criteria take limits as strings, so offset 10 and range 10 are sent as "10" and
            // "10".
            criteria.setLimitStart(""+limitStart);
            criteria.setLimitRange(""+limitRange);

        raceManagerViewModel.getRaceManagers(criteria);

        // The spinner stays visible until the observer hides it when the next page is delivered.
        view.findViewById(R.id.progressIndicator).setVisibility(View.VISIBLE);
    }

    private void addListeners() {

        // Only left swipes are handled, and onMove returning false disables dragging.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                // The race stays in the list with its status set to Deleted; notifyDataSetChanged
                // rebinds every row, so the swiped card is drawn again showing that status.
                RaceManager rm = raceManagerList.get(viewHolder.getAdapterPosition());
                rm.setStatus("Deleted");

                mAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                mAdapter.notifyDataSetChanged();
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(raceRowView);
    }

    private void addObservers() {
        // Bound to the view lifecycle so the observer is dropped along with the view.
        raceManagerViewModel.getRaceManagersLiveData().observe(getViewLifecycleOwner(), list -> {
            // A non-zero offset means a follow-on page to append; 0 means a fresh first page.
            if (limitStart != 0) {
                for (RaceManager rm : list) {
                    raceManagerList.add(rm);
                }
            } else {
                raceManagerList = new ArrayList<>();
                // The list becomes the delivered list object itself, so later appends go into that
                // same object.
                raceManagerList = list;
            }

            // A new adapter is built on each delivery instead of notifying the old one.
            setRaceManagers();

            if (raceManagerList.size() == 0) {
                view.findViewById(R.id.emptyRaceView).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.emptyRaceView).setVisibility(View.GONE);
            }

            // Clearing the flag lets the scroll listener start the next page.
            isLoading = false;

            view.findViewById(R.id.progressIndicator).setVisibility(View.GONE);
        });
    }

    /**
     * Installs a new adapter over the current list, wires row taps, replaces the scroll listener
     * and moves the scroll position near the end for longer lists.
     */
    public void setRaceManagers(){
        mAdapter = new RaceRowCard(raceManagerList);

        ((RaceRowCard)mAdapter).addRaceSelectedHandler(new RaceManagerSelectionHandler() {
            @Override
            public void onRaceManagerSelected(RaceManager raceManager) {
                // Loads the tapped race into the race view model and puts its parent race's course
                // into course edit mode, with its points turned into marks, before navigating.
                raceManagerViewModel.setFromServer(raceManager);
                raceManagerViewModel.setCreateView(false);

                courseManagerViewModel.getCourse().setValue(raceManager.getParentRace().getCourse());
                courseManagerViewModel.setInCourseEditMode(true);
                courseManagerViewModel.convertPointsToMarks(raceManager.getParentRace().getCourse());

                NavHostFragment.findNavController(RaceListFragment.this)
                        .navigate(R.id.actionRaceListToRaceHome);
            }
        });

        raceRowView.setAdapter(mAdapter);

        // Replaces the listener added for the previous result.
        raceRowView.clearOnScrollListeners();
        raceRowView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // load the next page once the last item is fully visible
                if (!isLoading && linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == raceManagerList.size() - 1 && raceManagerList.size() > limitRange - 1) {
                    loadMore();
                    // Set right after loadMore on the main thread, so no other scroll callback can
                    // start a second load in between.
                    isLoading = true;
                }
            }
        });

        // A new adapter starts at the top, so a list longer than ten is scrolled to size - 9; for
        // example 20 rows go to position 11, near where the previous page ended.
        if (raceManagerList.size() > 10) {
            raceRowView.scrollToPosition(raceManagerList.size() - 9);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        raceManagerViewModel.getRaceManagersLiveData().removeObservers(this);

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Creates a new instance of this fragment; the parameters are not used.
     *
     * @return A new instance of fragment RaceListFragment.
     */
    public static RaceListFragment newInstance(String param1, String param2) {
        return new RaceListFragment();
    }
}
