/*
 * Shows the user's courses in a RecyclerView, loaded ten at a time and extended as the user
 * scrolls to the bottom. getCourses sends a paged query to a fragment-scoped data model, whose
 * LiveData hands each page to the observer; the observer starts the list over or appends, then
 * rebuilds the adapter through setCourses. The fields limitStart and isLoading tie these steps
 * together: limitStart picks the page to request and decides append versus replace, and isLoading
 * blocks another page request until the current one arrives. Choosing a course fills the
 * activity-scoped course manager and opens the course home screen.
 */
package com.alvivik.beatcreate.ui.course;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.app.BeatCreateApp;
import com.alvivik.beatcreate.models.CourseManagerViewModel;
import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.listeners.CourseSelectionHandler;
import com.alvivik.beatlib.listeners.general.ScrollHandler;
import com.alvivik.beatlib.models.CourseDataModel;
import com.alvivik.beatlib.utils.Constants;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CourseListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CourseListFragment extends Fragment {
    /**
     * Backing list of the adapter; while a page loads, its last entry is a null placeholder.
     */
    private ArrayList<CourseDef> courseList = new ArrayList<>();

    private RecyclerView courseRowView;
    private CourseManagerViewModel courseManagerViewModel;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    /**
     * limitStart is the row offset of the next query and limitRange the page size; an offset of 0
     * makes the next delivery replace the list.
     */
    private int limitStart = 0,limitRange = 10;
    /**
     * True from a page request triggered by scrolling until the observer receives that page.
     */
    private boolean isLoading = false;
    private View view;
    private ScrollHandler scrollHandler;
    private CourseDataModel courseViewModel;

    public CourseListFragment() {
        // Required empty public constructor
    }

    private void loadMore(){
        // Appends a null entry and announces it through post, so the adapter change happens after
        // the current scroll callback.
        courseList.add(null);
        courseRowView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemInserted(courseList.size()-1);
            }
        });

        // After one second the placeholder is taken off again and the next page is requested.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null is still last here, so size - 1 is the number of real rows; with 10
                // courses shown, size is 11 and the next query starts at row 10.
                limitStart = courseList.size() - 1;
                courseList.remove(courseList.size() - 1);
                int scrollPosition = courseList.size();
                mAdapter.notifyItemRemoved(scrollPosition);

                // Told the new offset and page size, when a handler has been set.
                if (scrollHandler != null){
                    scrollHandler.onScroll(limitStart, limitRange);
                }
                // call for more data
                getCourses();
            }
        }, 1000);
    }

    private void getCourses(){
        DbCriteria criteria = new DbCriteria(BeatCreateApp.getCurrentUserId());
        // Rows whose status is Deleted are left out of every page.
        criteria.getCriteriaList().add(new Criteria("courseStatus", "!=", "Deleted"));
        // Users below the super admin level get only the courses they administer; super admins get
        // every course that is not deleted.
        if (BeatCreateApp.getCurrentUserType() < Constants.USER_SUPER_ADMIN)
            criteria.getCriteriaList().add(new Criteria("administratorId", "=", "" + BeatCreateApp.getCurrentUserId()));

        // Newest ids first, so each later page holds older courses.
        criteria.setSort("id");
        criteria.setSortOrder("desc");
        // Offset and page size are passed to the criteria as strings.
        criteria.setLimitStart("" + limitStart);
        criteria.setLimitRange("" + limitRange);
        courseViewModel.getCourses(criteria);
    }


    private void addListeners(){
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // A left swipe marks the course "Deleted" and stores it. The row stays and shows
                // the status; getCourses filters that status out of later pages.
                courseList.get(viewHolder.getAdapterPosition()).setStatus("Deleted");
                courseViewModel.modifyCourse(courseList.get(viewHolder.getAdapterPosition()));

                mAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                mAdapter.notifyDataSetChanged();
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(this.courseRowView);
    }


    private void addObservers() {
        // Create the observer which updates the UI.
        final Observer<ArrayList<CourseDef>> courseListObserver = new Observer<ArrayList<CourseDef>>() {
            @Override
            public void onChanged(  @Nullable ArrayList<CourseDef> newCourseList) {
                // A non-zero offset means this delivery is a later page, so it is appended to what
                // is shown.
                if (limitStart != 0){
                    for(CourseDef courseDef:newCourseList){
                        courseList.add(courseDef);
                    }
                }else{
                    // Offset zero means a first page, so the delivered list becomes the shown
                    // list.
                    courseList = new ArrayList<>();
                    courseList = newCourseList;
                }

                setCourses();
                // Cleared only after the rows are shown, which lets the scroll listener ask for
                // the next page.
                isLoading = false;
            }
        };

        courseViewModel.getCourses().observe(getViewLifecycleOwner(), courseListObserver);
    }

    public void setCourses(){
        // A new adapter is made for every delivery, which puts the list back at the top; the
        // scroll at the end of this method makes up for that.
        mAdapter = new CourseRowCard(courseList);
        ((CourseRowCard) mAdapter).addCourseSelectedHandler(new CourseSelectionHandler() {
            @Override
            public void onCourseSelected(CourseDef courseDef) {
                // The course manager view model is scoped to the activity, so the course home
                // screen reached next reads the same selected course and edit mode.
                courseManagerViewModel.getCourse().setValue(courseDef);
                courseManagerViewModel.setInCourseEditMode(true);
                courseManagerViewModel.convertPointsToMarks(courseDef);
                NavHostFragment.findNavController(CourseListFragment.this).navigate(R.id.actionCourseListToCourseHome);
            }
        });
        courseRowView.setAdapter(mAdapter);
        // One scroll listener at a time: each delivery replaces the previous one.
        courseRowView.clearOnScrollListeners();
        courseRowView.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if(!isLoading){
                    // Fires when the last row is fully visible; with 10 rows that is index 9.
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == courseList.size() - 1) {
                        //bottom of list!

                        if( courseList.size() > 9) {
                            // Only a list of at least 10 rows asks for more, so a shorter list
                            // never triggers loading; isLoading is set right after to stop further
                            // scroll events from starting a second load.
                            loadMore();
                        isLoading = true;
                        }
                    }
                }

            }
        });
        // After a later page the list is moved near its end, so with 20 rows it shows from
        // position 11 instead of starting again at the top.
        if (courseList.size() > 10)
            courseRowView.scrollToPosition(courseList.size() - 9);
    }
    /**
     * Factory method for a new instance of this fragment; the parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CourseListFragment.
     */
    public static CourseListFragment newInstance(String param1, String param2) {
        return new CourseListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialise ViewModel
        courseManagerViewModel =
                new ViewModelProvider(requireActivity()).get(CourseManagerViewModel.class);
        // The course data model is scoped to this fragment, so its LiveData and last page outlive
        // a recreated view, while the course manager is shared with the other course screens
        // through the activity.
        courseViewModel = new ViewModelProvider(this).get(CourseDataModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // A new view starts from the first page, as the observer is handed the cached page again.
        limitStart = 0;
        // The observer is bound to the view lifecycle, so it receives data only once the view has
        // started, after courseRowView and its layout manager are set below.
        addObservers();
        getCourses();
        this.courseRowView = view.findViewById(R.id.courseListView);
        addListeners();
        courseRowView.setHasFixedSize(true);
        // The scroll listener casts the layout manager to LinearLayoutManager, so it has to stay a
        // linear one.
        mLayoutManager = new LinearLayoutManager(getActivity());
        courseRowView.setLayoutManager(mLayoutManager);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        courseViewModel.getCourses().removeObservers(this);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
