/*
 * Runs a map-based course editor: a child map fragment shows the course markers and overlaid
 * competitor tracks, and the user adds, drags and edits marks, then saves them as a course. State
 * lives in activity-scoped view models, so the alert dialogs reached through navigation read and
 * write the same markers, course and track selection as this screen. Map listeners and LiveData
 * observers are attached only after the map reports it has loaded. Marker clicks and long clicks
 * open a course alert, and a drag updates its mark at once. Saving turns the markers into course
 * points, requires exactly two live start and two live finish markers, then creates or modifies
 * the course and leaves the screen when the answer arrives.
 */
package com.alvivik.beatcreate.ui.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.app.BeatCreateApp;
import com.alvivik.beatcreate.data.MapMarker;
import com.alvivik.beatcreate.data.TrackOverlay;
import com.alvivik.beatcreate.models.CourseManagerViewModel;
import com.alvivik.beatcreate.models.RaceManagerViewModel;
import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.CoursePoint;
import com.alvivik.beatlib.data.FixedMark;
import com.alvivik.beatlib.data.RouteDef;
import com.alvivik.beatlib.listeners.map.GoogleMapHandler;
import com.alvivik.beatlib.maps.GoogleMapsFragment;
import com.alvivik.beatlib.models.CourseDataModel;
import com.alvivik.beatlib.utils.Utilities;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The screen fragment; its map lives in a child fragment created in onCreate, so it exists by the
 * time onViewCreated registers the map-loaded handler.
 */
public class MapOverlayFragment extends Fragment
{
    /**
     * Activity-scoped model that runs the create and modify requests and publishes their results
     * as LiveData.
     */
    private CourseDataModel courseViewModel;
    /**
     * Activity-scoped model holding the markers, the course being edited, the track overlays and
     * the slider values; it is shared with the dialogs this screen navigates to.
     */
    private CourseManagerViewModel courseManagerViewModel;
    /**
     * Supplies the race name when competitors' tracks are shown, and receives the course once it
     * has been created.
     */
    private RaceManagerViewModel raceManagerViewModel;
    /**
     * Two-thumb slider whose values are indexes into the selected track's route, from 0 up to the
     * route's size.
     */
    private RangeSlider trackRangeSlider;
    /**
     * True from drag start to drag end; while it is set, marker clicks and map long clicks do not
     * navigate.
     */
    private boolean markerDragging = false;
    /**
     * Read from the navigation arguments; picks the track selection screen and makes a save take
     * the race name as the course name.
     */
    private boolean displayCompetitorsTracks = false;
    /**
     * Read from the navigation arguments; decides which set of buttons onViewCreated hides.
     */
    private boolean isAddingFixedMarks = false;
    /**
     * Set when a save starts and cleared only if validation rejects the markers; the back handler
     * asks for confirmation only while it is false.
     */
    private boolean savePressed = false;
    /**
     * Tag under which the child map fragment is added, so it can be found again after the activity
     * is recreated.
     */
    private static final String MAP_FRAG_TAG = "mapTag";

    // view for current fragment, used for navigation
    private View fView;

    public MapOverlayFragment()
    {
        // Required empty public constructor
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns an instance with no arguments, so getArguments() is null and both mode flags stay
     * false.
     */
    public static MapOverlayFragment newInstance()
    {
        return new MapOverlayFragment();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    /**
     * Child map fragment; assigned in onCreate by either createNewFragments or reinstateFragments.
     */
    private GoogleMapsFragment mapsFragment;


    /**
     * Puts a new map fragment into the fragment_course_map container under MAP_FRAG_TAG; the
     * commit is asynchronous, so the map is not usable until its loaded callback fires.
     */
    private void createNewFragments()
    {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        mapsFragment = new GoogleMapsFragment();

        transaction.replace(R.id.fragment_course_map, mapsFragment, MAP_FRAG_TAG);
        transaction.commit();
    }

    /**
     * On recreation the child fragment manager has already restored the map fragment, so it is
     * looked up by tag and replaced into the container again instead of adding a second one.
     */
    private void reinstateFragments()
    {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        mapsFragment = (GoogleMapsFragment) manager.findFragmentByTag(MAP_FRAG_TAG);

        transaction.replace(R.id.fragment_course_map, mapsFragment, MAP_FRAG_TAG);
        transaction.commit();
    }

    /**
     * Registers the click, long click and drag handlers; it is called only from the mapLoaded
     * callback, after the map exists.
     */
    private void addMapListeners()
    {
        this.mapsFragment.getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                if (!markerDragging)
                {
                    MapMarker markerToAlert;
                    // Fixed Marker is selected
                    if (marker.getTag() instanceof FixedMark)
                    {
                        FixedMark fixMarker = (FixedMark)marker.getTag();
                        markerToAlert = new MapMarker();
                        markerToAlert.setPosition(new LatLng(fixMarker.getLat(), fixMarker.getLng()));
                        markerToAlert.setTitle(fixMarker.getName());
                        markerToAlert.setFixedMarkId(fixMarker.getMarkId());

                        // Set Edit Mark
                        courseManagerViewModel.getMarkToEdit().setValue(markerToAlert);
                        courseManagerViewModel.setEditing(true);
                    }
                    else   // cast as map marker
                    {
                        // Any other tag is taken as a MapMarker. The markers drawn by the course
                        // marker observer all have fixedMarkId 0, so they reach the alert without
                        // a mark to edit being set here.
                        markerToAlert = (MapMarker)marker.getTag();
                        if(markerToAlert.getFixedMarkId() > 0)
                        {
                            // set mark to edit
                            courseManagerViewModel.getMarkToEdit().setValue(((MapMarker)marker.getTag()));
                            courseManagerViewModel.setEditing(true);
                        }
                    }

                    // The alert gets the map position of the clicked marker together with the
                    // MapMarker built or taken above.
                    MapOverlayFragmentDirections.MapToCourseAlertAction action = MapOverlayFragmentDirections.mapToCourseAlertAction(marker.getPosition(),markerToAlert);
                    Navigation.findNavController(fView).navigate(action);
                }
                // Returning false lets the map run its default marker handling as well.
                return false;
            }
        });

        this.mapsFragment.getMap().setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener()
        {
            @Override
            public void onMapLongClick(LatLng latLng)
            {
                if (!markerDragging)
                {
                    // A null marker is passed, so the alert opens for a new mark at the pressed
                    // point.
                    MapOverlayFragmentDirections.MapToCourseAlertAction action = MapOverlayFragmentDirections.mapToCourseAlertAction(latLng, null);
                    Navigation.findNavController(fView).navigate(action);
                }
            }
        });

        this.mapsFragment.getMap().setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener()
        {
            @Override
            public void onMarkerDragStart(Marker marker)
            {
                markerDragging = true;
            }

            @Override
            public void onMarkerDrag(Marker marker)
            {

            }

            @Override
            public void onMarkerDragEnd(Marker marker)
            {
                // Every draggable marker is created by the course marker observer with a MapMarker
                // tag, so the cast holds for those; the new position is written back into that
                // object.
                MapMarker editMark = (MapMarker) marker.getTag();
                editMark.setPosition(marker.getPosition());

                // updateMark takes no argument, so this marker is made the mark to edit and
                // editing is switched on before it is called; the same mark is then sent over the
                // websocket.
                courseManagerViewModel.getMarkToEdit().setValue(editMark);
                courseManagerViewModel.setEditing(true);
                courseManagerViewModel.updateMark();
                courseManagerViewModel.sendWebsocketMarkUpdate(editMark);

                // Cleared only at drag end, so clicks are suppressed for the whole drag.
                markerDragging = false;
            }
        });
    }

    /**
     * Binds every observer to the view's lifecycle owner; called once the map has loaded, and the
     * observers are removed again in onDestroyView.
     */
    private void addCourseManagerObservers()
    {
        // Observed first, so the clear() of its first delivery runs before the tracks are drawn.
        this.courseManagerViewModel.getCourseMarkers().observe(this.getViewLifecycleOwner(), markers ->
        {
            ArrayList<LatLng> positions = new ArrayList<>();
            // Clearing removes every shape on the map, including track routes, before the markers
            // are redrawn from the full list.
            mapsFragment.getMap().clear();

            for(MapMarker marker : markers)
            {
                // Deleted markers and markers linked to a fixed mark are not drawn and do not
                // count towards the camera fit.
                if (!marker.isDeleted() && marker.getFixedMarkId() == 0)
                {
                    // Icon choice: start and finish types get their own images, and any other type
                    // is port unless isPortMarker is false; for example a MARK with isPortMarker
                    // false gets starboard_mark.
                    int markerImgId = R.drawable.port_mark;
                    if (marker.getMarkType() == Utilities.START_MARK) {
                        markerImgId = R.drawable.start_50;
                    } else if (marker.getMarkType() == Utilities.FINISH_MARK) {
                        markerImgId = R.drawable.finish_50;
                    } else if (!marker.isPortMarker()) {
                        markerImgId = R.drawable.starboard_mark;
                    }

                    Marker mapMarker = mapsFragment.getMap().addMarker(new MarkerOptions().position(marker.getPosition()).title(marker.getTitle())
                        .icon(mapsFragment.generateMarker(marker.getTitle(),markerImgId)));
                    mapMarker.setTag(marker);
                    // Only markers made draggable here can trigger the drag listener.
                    mapMarker.setDraggable(true);
                    mapMarker.setSnippet("Order Num: "+marker.getOrderInCourse());


                    positions.add(marker.getPosition());
                }

            }

            // The camera is fitted whenever the list has entries, and following the user's
            // location is switched off. With one position there is no span to fit, so the camera
            // centres on it at zoom 14.
            if (markers.size() > 0){
                mapsFragment.setMoveToMyLocation(false);
                mapsFragment.fitTo(positions);
                if(positions.size() == 1){
                    mapsFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(positions.get(0),14));
                }
            }

        });

        // Each overlay is drawn in gray. A positive slider max selects a part of the route with
        // the max index excluded, so min 5 and max 20 draws points 5 to 19; otherwise the whole
        // route is drawn. Each route must have at least one point, as its race id is read from
        // point 0.
        this.courseManagerViewModel.getOverlaidTracks().observe(this.getViewLifecycleOwner(), trackOverlays ->
        {
            for (TrackOverlay to : trackOverlays)
            {
                if (to.getSliderMax() > 0)
                {
                    List<RouteDef> slicedRouteDefs = to.getOverview().getRoute().subList((int)to.getSliderMin(), (int)to.getSliderMax());
                    ArrayList<RouteDef> routeDefs = new ArrayList<>(slicedRouteDefs);
                    mapsFragment.updateRoute(routeDefs, Color.GRAY, to.getOverview().getRoute().get(0).getRaceId());
                }
                else
                    mapsFragment.updateRoute(to.getOverview().getRoute(), Color.GRAY, to.getOverview().getRoute().get(0).getRaceId());
            }
        });

        this.courseManagerViewModel.getSelectedTrack().observe(this.getViewLifecycleOwner(), selectedOverlay ->
        {
            // A null selection leaves the slider and the red route as they are.
            if (selectedOverlay != null)
            {
                trackRangeSlider.setVisibility(View.VISIBLE);
                mapsFragment.addRoute(selectedOverlay.getOverview().getRoute(), Color.RED, selectedOverlay.getOverview().getRoute().get(0).getRaceId());
                trackRangeSlider.setValueFrom(0);
                // The slider spans 0 to the route size with both thumbs at the ends, so a
                // 120-point route gives values 0 and 120, and the first end change that is below
                // the size redraws a part of it.
                trackRangeSlider.setValueTo(selectedOverlay.getOverview().getRoute().size());
                trackRangeSlider.setValues(new Float(0), new Float(selectedOverlay.getOverview().getRoute().size()));
            }
        });

        // Watch for changes in the track slider end value
        this.courseManagerViewModel.getTrackSliderEndValue().observe(this.getViewLifecycleOwner(), end ->
        {
            // End changes are ignored while no track is selected. The start value is read from its
            // own LiveData, which the touch listener sets before the end value, so it matches the
            // current end.
            if (this.courseManagerViewModel.getSelectedTrack().getValue() != null)
            {
                TrackOverlay trackOverlay = this.courseManagerViewModel.getSelectedTrack().getValue();
                int start = this.courseManagerViewModel.getTrackSliderStartValue().getValue().intValue();

                // With start at or above end nothing is redrawn, and the previous red route stays
                // on the map.
                if (start < end)  // Don't update for whole route
                {
                    // The end index is exclusive, as in the overlay slicing, so with start 10 and
                    // end 50 this draws route points 10 to 49.
                    ArrayList<RouteDef> routeDefs = new ArrayList<>(trackOverlay.getOverview().getRoute().subList(start,end.intValue()));
                    mapsFragment.updateRoute(routeDefs, Color.RED, trackOverlay.getOverview().getRoute().get(0).getRaceId());
                }
            }
        });

        this.courseManagerViewModel.getCourseUpdatedRemotely().observe(this.getViewLifecycleOwner(), updated -> {

            // Tells the user that someone else saved the course and relabels the button, since the
            // course now exists on the server.
            Snackbar.make(this.fView.findViewById(R.id.mapOverlay), "Course has been saved by another user", Snackbar.LENGTH_SHORT).show();
            ((Button)fView.findViewById(R.id.saveCourseButton)).setText("Update Course");
        });
    }

    /**
     * Build the course points from the markers and save the course
     */
    private void saveCourse()
    {
        // The flag, progress bar and disabled button are set first; both validation failures undo
        // all three before returning.
        savePressed = true;
        fView.findViewById(R.id.courseSaveProgressBar).setVisibility(View.VISIBLE);
        fView.findViewById(R.id.saveCourseButton).setEnabled(false);

        CourseDef course = this.courseManagerViewModel.getCourse().getValue();
        // The point list is emptied and rebuilt from the markers on every save; the creation date
        // and the administrator are overwritten each time.
        course.setCoursePoints(new ArrayList<>());
        course.setDateCreated(new DateTime());
        course.setAdministratorId(BeatCreateApp.getCurrentUserId());

        // Set new course name
        if (displayCompetitorsTracks)
            course.setCourseName(raceManagerViewModel.getRaceName());

        ArrayList<MapMarker> starts = new ArrayList<>();
        ArrayList<MapMarker> finishes = new ArrayList<>();
        ArrayList<MapMarker> marks = new ArrayList<>();
        int finishCount = 0, startCount = 0;
        // store markers by type for ordering
        for (MapMarker marker : this.courseManagerViewModel.getCourseMarkers().getValue())
        {
            // Deleted markers are still collected so their points can be sent as inactive, but
            // only live ones count towards the start and finish totals. Live starts and finishes
            // are listed before the deleted ones, so a line pairs two live markers. Types other
            // than 0, 1 and 2 are dropped.
            if (marker.getMarkType() == Utilities.START_MARK)
            {
                // Example: a deleted start A, then live starts B and C. A goes to index 0, B to
                // index 0 and C to index 1, giving [B, C, A], so the live line sits at indexes 0
                // and 1.
                starts.add(marker.isDeleted() ? starts.size() : startCount, marker);
                if(!marker.isDeleted()) startCount++;
            }
            else if (marker.getMarkType() == Utilities.FINISH_MARK)
            {
                finishes.add(marker.isDeleted() ? finishes.size() : finishCount, marker);
                if(!marker.isDeleted()) finishCount++;
            }
            else if (marker.getMarkType() == Utilities.MARK){
                marks.add(marker);
            }
        }

        // Make sure we have exactly one start line and one finish line (two markers each)
        if(startCount != 2)
        {
            createOkAlert(R.string.alert_course_mark_error,R.string.alert_too_many_starts).show();
            fView.findViewById(R.id.saveCourseButton).setEnabled(true);
            fView.findViewById(R.id.courseSaveProgressBar).setVisibility(View.GONE);
            savePressed = false;
            return;
        }

        if(finishCount != 2)
        {
            createOkAlert(R.string.alert_course_mark_error,R.string.alert_too_many_finishes).show();
            fView.findViewById(R.id.saveCourseButton).setEnabled(true);
            fView.findViewById(R.id.courseSaveProgressBar).setVisibility(View.GONE);
            savePressed = false;
            return;
        }

        // Add the start marks
        for (int i=0; i < starts.size(); i = i+2)
        {
            // A deleted marker of the live line (same id) is not sent again as an inactive point.
            if (i > 0 && starts.get(i).getId() == starts.get(0).getId()) continue;
            CoursePoint point = new CoursePoint();
            point.setId(starts.get(i).getId());
            // A deleted entry is sent with only its id and active set to false.
            if (!starts.get(i).isDeleted())
            {
                point.setStartLat(starts.get(i).getPosition().latitude);
                point.setStartLong(starts.get(i).getPosition().longitude);
                point.setEndLat(starts.get(i+1).getPosition().latitude);
                point.setEndLong(starts.get(i+1).getPosition().longitude);
                point.setPointType(Utilities.START_MARK);
                point.setCourseOrder(i);
                // A marker id containing "--" loses its last four characters, so an id of length
                // 10 keeps its first 6.
                if(starts.get(i).getMarkerId().contains("--")){
                    String strippedStr = starts.get(i).getMarkerId().substring(0, starts.get(i).getMarkerId().length() - 4);
                    point.setMarkerId(strippedStr);
                }
                else {
                    point.setMarkerId(starts.get(i).getMarkerId());
                }
                point.setCourseId(course.getCourseId());
                point.setName(starts.get(i).getTitle());

            }
            point.setActive(!starts.get(i).isDeleted());
            course.getCoursePoints().add(point);
        }

        // Add the course marks
        for (MapMarker mark : marks)
        {
            CoursePoint point = new CoursePoint();
            point.setId(mark.getId());
            point.setCentreLat(mark.getPosition().latitude);
            point.setCentreLong(mark.getPosition().longitude);
            // Rounding is port unless isPortMarker is false. Deleted marks are still sent with
            // full data, marked inactive.
            point.setDirectionOfRounding(Utilities.PORT_ROUNDING);
            if (!mark.isPortMarker())
                point.setDirectionOfRounding(Utilities.STBD_ROUNDING);
            point.setPointType(mark.getMarkType());
            point.setCourseOrder(mark.getOrderInCourse());
            point.setMarkerId(mark.getMarkerId());
            point.setCourseId(course.getCourseId());
            point.setName(mark.getTitle());
            point.setFixedMarkId(mark.getFixedMarkId());
            point.setActive(!mark.isDeleted());

            course.getCoursePoints().add(point);
        }

        // Add the finish marks
        for (int i=0; i < finishes.size(); i = i+2)
        {
            // A deleted marker of the live line (same id) is not sent again as an inactive point.
            if (i > 0 && finishes.get(i).getId() == finishes.get(0).getId()) continue;
            CoursePoint point = new CoursePoint();
            point.setId(finishes.get(i).getId());
            if (!finishes.get(i).isDeleted())
            {
                point.setStartLat(finishes.get(i).getPosition().latitude);
                point.setStartLong(finishes.get(i).getPosition().longitude);
                point.setEndLat(finishes.get(i + 1).getPosition().latitude);
                point.setEndLong(finishes.get(i + 1).getPosition().longitude);
                point.setPointType(Utilities.FINISH_MARK);
                // A finish comes after all marks; with 3 marks it gets order 4.
                point.setCourseOrder(marks.size() + 1);
                if(finishes.get(i).getMarkerId().contains("--")){
                    String strippedStr = finishes.get(i).getMarkerId().substring(0, finishes.get(i).getMarkerId().length() - 4);
                    point.setMarkerId(strippedStr);
                }
                else {
                    point.setMarkerId(finishes.get(i).getMarkerId());
                }
                point.setCourseId(course.getCourseId());
                point.setName(finishes.get(i).getTitle());
            }
            point.setActive(!finishes.get(i).isDeleted());
            course.getCoursePoints().add(point);
        }

        // A positive course id means the course already exists and is modified; otherwise a new
        // one is created.
        if (course.getCourseId() > 0)
            updateCourse(course);
        else
            createCourse(course);

        // Edit mode is switched off as soon as the request is sent; the success handlers switch it
        // back on.
        this.courseManagerViewModel.setInCourseEditMode(false);


    }

    /**
     * Create a new course
     */
    private void createCourse(CourseDef course)
    {
        // Observed with the fragment as owner. LiveData hands over its current value on observe,
        // so a course created earlier in this activity is skipped: only this save's answer counts.
        CourseDef earlier = this.courseViewModel.getCreatedCourse().getValue();
        // The observer is registered before the request is sent, so the answer can be delivered to
        // it. Only a course with a positive id counts as created.
        this.courseViewModel.getCreatedCourse().observe(this, created ->
        {
            if(created != earlier && created.getCourseId() > 0)
            {
                // The new course is announced over the websocket, stored as the course being
                // edited, and its server points are merged into the markers before the screen
                // closes.
                this.courseManagerViewModel.sendWebsocketCourseCreated(created);
                this.courseManagerViewModel.getCourse().setValue(created);
                this.courseManagerViewModel.setInCourseEditMode(true);
                this.courseManagerViewModel.updatePointsFromServer(created.getCoursePoints());

                if (raceManagerViewModel != null)
                    raceManagerViewModel.setCourse(created);

                Snackbar.make(this.fView.findViewById(R.id.mapOverlay), "Course Created", Snackbar.LENGTH_SHORT).show();
                fView.findViewById(R.id.courseSaveProgressBar).setVisibility(View.GONE);
                ((Button)fView.findViewById(R.id.saveCourseButton)).setText("Update Course");
                fView.findViewById(R.id.saveCourseButton).setEnabled(true);

                Navigation.findNavController(fView).popBackStack();
            }
        });

        // Sends the create request; its result arrives through getCreatedCourse.
        this.courseViewModel.createCourse(course);
    }

    /**
     * Update an existing course
     */
    private void updateCourse(CourseDef course)
    {
        // The result arrives wrapped in an event, and the course is applied only when
        // getContentIfNotHandled yields one.
        this.courseViewModel.getUpdatedCourse().observe(this, event ->
        {
            if(event != null)
            {
                CourseDef updated = event.getContentIfNotHandled();
                if(updated != null)
                {
                    // The server's version replaces the local course, and its points update the
                    // markers before the screen closes.
                    this.courseManagerViewModel.getCourse().setValue(updated);
                    this.courseManagerViewModel.setInCourseEditMode(true);
                    this.courseManagerViewModel.updatePointsFromServer(updated.getCoursePoints());

                    Snackbar.make(this.fView.findViewById(R.id.mapOverlay), "Course Updated", Snackbar.LENGTH_SHORT).show();
                    fView.findViewById(R.id.courseSaveProgressBar).setVisibility(View.GONE);
                    ((Button)fView.findViewById(R.id.saveCourseButton)).setText("Update Course");
                    fView.findViewById(R.id.saveCourseButton).setEnabled(true);

                    Navigation.findNavController(fView).popBackStack();
                }
            }
        });

        // Sends the modify request; its result arrives through getUpdatedCourse.
        this.courseViewModel.modifyCourse(course);
    }

    /**
     * Builds, but does not show, a dialog from string resource ids; its OK button only closes it.
     */
    private AlertDialog createOkAlert(int alertTitle, int message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setTitle(alertTitle)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                    }
                });


        return builder.create();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // All three models are scoped to the activity, so the dialogs and screens reached from
        // here see the same instances.
        this.courseManagerViewModel = new ViewModelProvider(requireActivity()).get(CourseManagerViewModel.class);
        this.raceManagerViewModel = new ViewModelProvider(requireActivity()).get(RaceManagerViewModel.class);
        this.courseViewModel = new ViewModelProvider(requireActivity()).get(CourseDataModel.class);

        // Back press: with no markers the screen just closes; with markers and no save attempt the
        // user must confirm. With markers and savePressed true, the enabled callback takes the
        // press and nothing happens.
        OnBackPressedCallback callback = new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                // Navigate back
                if (courseManagerViewModel.getCourseMarkers().getValue().size() == 0)
                {
                    Navigation.findNavController(fView).popBackStack();
                }
                // Not Saved
                else if (!savePressed)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("You haven't saved your course, are you sure you want to continue?")
                            .setTitle("Course Not Completed")
                            .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // User clicked OK button
                                    Navigation.findNavController(fView).popBackStack();
                                }
                            })
                            .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // User cancelled
                                }
                            })
                    ;


                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        };
        // Bound to this fragment's lifecycle, so the callback is removed when the fragment is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        // If activity recreated (such as from screen rotate), restore
        // the previous map fragment using findFragmentByTag()
        if (savedInstanceState == null)
            createNewFragments();
        else
            reinstateFragments();
    }

    /**
     * The layout holds the map container, the slider and the buttons; it is inflated without being
     * attached to the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_map_overlay, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Kept for navigation and view lookups in the listeners and observers, which all run after
        // this point.
        this.fView =  view;
        if(getArguments() != null){
            this.displayCompetitorsTracks = MapOverlayFragmentArgs.fromBundle(getArguments()).getDisplayCompetitorsTracks();
            this.isAddingFixedMarks = MapOverlayFragmentArgs.fromBundle(getArguments()).getIsAddingFixedMarks();
        }

        this.trackRangeSlider = this.fView.findViewById(R.id.endTrackSlider);
        // Shows each thumb as the time of the route point at its index. Any error falls back to
        // the raw number: on a 120-point route the end thumb at 120 reads point 120, which throws,
        // so the label is "120.0".
        this.trackRangeSlider.setLabelFormatter(new LabelFormatter() {
            @NonNull
            @Override
            public String getFormattedValue(float value)
            {
                String timeForTick = "" + value;
                if (courseManagerViewModel.getSelectedTrack().getValue() != null)
                {
                    try
                    {
                        TrackOverlay track = courseManagerViewModel.getSelectedTrack().getValue();
                        DateTime timeAtPoint = new DateTime(track.getOverview().getRoute().get((int)value).getTimeAtPositionMillis());
                        timeForTick = Utilities.formatShortTime(timeAtPoint);
                    }
                    catch (Exception e)
                    {
                        System.out.println(e);
                    }

                }
                return timeForTick;
            }
        });


        // add map listeners and observers once the map is loaded
        this.mapsFragment.addGoogleMapHandler(new GoogleMapHandler()
        {
            @Override
            public void mapLoaded()
            {
                addMapListeners();
                addCourseManagerObservers();
            }
        });

        // A positive course id means the course has already been saved, so the button offers an
        // update.
        if (this.courseManagerViewModel.getCourse().getValue().getCourseId() > 0)
        {
            ((Button)fView.findViewById(R.id.saveCourseButton)).setText("Update Course");
        }

        // Fixed-mark mode hides track selection, adding a course mark and saving, and shows the
        // second track button and the fixed mark button; the normal mode hides those two.
        if(isAddingFixedMarks){
            fView.findViewById(R.id.selectTracksButton).setVisibility(View.GONE);
            fView.findViewById(R.id.addMarkButton).setVisibility(View.GONE);
            fView.findViewById(R.id.saveCourseButton).setVisibility(View.GONE);
        }
        else{
            fView.findViewById(R.id.selectTracksButton2).setVisibility(View.GONE);
            fView.findViewById(R.id.addFixedMarkButton).setVisibility(View.GONE);
        }

        // Add button listeners
        fView.findViewById(R.id.selectTracksButton).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // When competitors' tracks are shown, the competitor track screen opens limited to
                // the selected competitors; otherwise the track list dialog opens.
                if(displayCompetitorsTracks){
                    MapOverlayFragmentDirections.MapToCompetitorsTracksAction action = MapOverlayFragmentDirections.mapToCompetitorsTracksAction();
                    action.setDisplayOnlySelectedCompetitors(true);
                    Navigation.findNavController(view).navigate(action);
                }
                else{
                    Navigation.findNavController(view).navigate(R.id.action_mapOverlayFragment_to_trackListDialog);
                }
            }
        });

        fView.findViewById(R.id.addMarkButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view)
            {
                // Following the user's location is on only while waiting for a location, and is
                // switched off once one arrives.
                mapsFragment.setMoveToMyLocation(true);
                mapsFragment.getLastLocation(new LocationListener()
                {
                    @Override
                    public void onLocationChanged(@NonNull Location location)
                    {
                        if (location != null)
                        {
                            mapsFragment.setMoveToMyLocation(false);
                            // The course alert opens for a new mark at the current location, with
                            // no existing marker.
                            MapOverlayFragmentDirections.MapToCourseAlertAction action = MapOverlayFragmentDirections.mapToCourseAlertAction(new LatLng(location.getLatitude(), location.getLongitude()),null);
                            Navigation.findNavController(view).navigate(action);
                        }
                        else
                            Snackbar.make(fView.findViewById(R.id.mapOverlay), "Current Location not available",Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras){}

                    @Override
                    public void onProviderEnabled(@NonNull String provider){}

                    @Override
                    public void onProviderDisabled(@NonNull String provider){}
                });
            }
        });

        fView.findViewById(R.id.saveCourseButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                saveCourse();
            }
        });

        // Listener for adding fixed marks
        fView.findViewById(R.id.addFixedMarkButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                Navigation.findNavController(view).navigate(R.id.mapToFixedMarkAlertAction);
            }
        });

        // The model is updated only when a touch ends, not on every move. The start value is set
        // before the end value, because the end observer reads the start.
        this.trackRangeSlider.addOnSliderTouchListener(new RangeSlider.OnSliderTouchListener(){
            @Override
            public void onStartTrackingTouch(@NonNull RangeSlider slider)
            {

            }

            @Override
            public void onStopTrackingTouch(@NonNull RangeSlider slider)
            {
                courseManagerViewModel.getTrackSliderStartValue().setValue(slider.getValues().get(0));
                courseManagerViewModel.getTrackSliderEndValue().setValue(slider.getValues().get(1));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * The bundle comes back to onCreate on recreation, where a non-null bundle makes it reuse the
     * existing map fragment.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("saved",true);
    }

    @Override
    public void onDestroyView()
    {
        // Runs before the observers are removed, while getViewLifecycleOwner still returns the
        // view's owner.
        super.onDestroyView();

        // Each observer attached in addCourseManagerObservers is removed with the view it was
        // added for, so a stop and start keeps them and shows what changed meanwhile.
        this.courseManagerViewModel.getOverlaidTracks().removeObservers(this.getViewLifecycleOwner());
        this.courseManagerViewModel.getSelectedTrack().removeObservers(this.getViewLifecycleOwner());
        this.courseManagerViewModel.getTrackSliderEndValue().removeObservers(this.getViewLifecycleOwner());
        this.courseManagerViewModel.getCourseMarkers().removeObservers(this.getViewLifecycleOwner());
        this.courseManagerViewModel.getCourseUpdatedRemotely().removeObservers(this.getViewLifecycleOwner());
    }



}
