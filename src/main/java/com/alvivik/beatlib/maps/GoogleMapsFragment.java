/*
 * Hosts a Google map and draws course data on it: course marks, start and finish lines, fixed
 * marks, recorded routes, sprints and a live track. The map arrives asynchronously in
 * onCreateView, and the drawing methods read mGoogleMap, so callers must wait for it, for example
 * through the GoogleMapHandler's mapLoaded callback. Location permission is checked in onAttach;
 * once the map is ready and permission is held, the last known location centres the camera.
 * Markers added one at a time are kept by id in markerList so they can be restyled or removed, and
 * tagged routes in drawnRoutes so they can be redrawn.
 */
package com.alvivik.beatlib.maps;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.alvivik.beatlib.R;
import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.CoursePoint;
import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.FixedMark;
import com.alvivik.beatlib.data.RouteDef;
import com.alvivik.beatlib.data.SprintDef;
import com.alvivik.beatlib.listeners.map.GoogleMapHandler;
import com.alvivik.beatlib.models.CourseDataModel;
import com.alvivik.beatlib.utils.Constants;
import com.alvivik.beatlib.utils.Utilities;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;

public class GoogleMapsFragment extends Fragment{

    private CourseDataModel courseDataModel;
    private View mView;
    /**
     * Request code sent with the location permission request from onAttach and onMapReady.
     */
    private static final int LOCATION_REQUEST = 1340;
    private BeatMapView mMapView;
    protected GoogleMap mGoogleMap;
    private RichLayer richLayer;
    private boolean hasPermission;
    private static final String[] LOCATION_PERMS={
            ACCESS_FINE_LOCATION
    };
    /**
     * Set on each last-location fix that also moves the camera.
     */
    private LatLng currentPostition;
    /**
     * When false, last-location fixes neither move the camera nor reach the listener passed to
     * getLastLocation.
     */
    private boolean moveToMyLocation = true;
    private OnFragmentInteractionListener mListener;
    private GoogleMapHandler mGoogleMapHandler;
    private FusedLocationProviderClient mFusedLocationClient;
    private Context mContext;
    /**
     * Request code for the system dialog that asks the user to change location settings; the
     * result is delivered to the host activity.
     */
    private static  final  int REQUEST_CHECK_SETTINGS = 1234;
    /**
     * Every point passed to addToCourseRoute, in order; it only grows, and the live polyline is
     * reset to the whole list on each call.
     */
    private ArrayList<LatLng> mLiveRoute = new ArrayList<>();
    private Polyline liveLine;
    /**
     * Course markers from addCourseMarker, keyed by the map marker id that is also handed back to
     * the caller.
     */
    private HashMap<String, Marker> markerList = new HashMap<>();
    /**
     * Polylines from the three-argument addRoute, keyed by the caller's tag so updateRoute can
     * change them in place.
     */
    private HashMap<Integer, Polyline> drawnRoutes =  new HashMap<>();

    public GoogleMapsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment. The parameters are not used.
     *
     * @return A new instance of fragment GoogleMapsFragment.
     */
    public static GoogleMapsFragment newInstance(String param1, String param2) {
        GoogleMapsFragment fragment = new GoogleMapsFragment();
        return fragment;
    }

    /**
     * Asks the location settings API whether high-accuracy updates at the configured intervals can
     * be served. On success it centres on the last known location; when the user can fix the
     * settings, the system resolution dialog opens. Listeners are registered against the activity,
     * so Tasks drops them when that activity stops.
     */
    private void createLocationServices(){

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(Constants.LOCATION_INTERVAL);
        locationRequest.setFastestInterval(Constants.FASTEST_LOCATION_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        // Check that the location settings are adequate (e.g., GPS is enabled)

        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(mContext).checkLocationSettings(settingsBuilder.build());

        // Without an attached activity the check still runs, but nothing listens for its result.
        if(getActivity() != null){

            task.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                    // The fragment may have been detached before the task completed.
                    if(getActivity() != null){
                        getLastLocation( null);
                    }

                }
            });

            task.addOnFailureListener(getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    // Other failures, and a failure to launch the dialog, leave the settings as
                    // they are without telling the user.
                    if(e instanceof ResolvableApiException){

                        try{
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);

                        }
                        catch (IntentSender.SendIntentException sendEx){

                        }
                    }
                }
            });
        }



    }

    /**
     * Reads the fused provider's cached fix, which is null when no location has been recorded.
     * With a fix and moveToMyLocation set, the camera jumps to it at zoom 13 and the optional
     * locationHandler receives the same Location. Neither permission nor map readiness is checked
     * here, so callers must ensure both.
     */
    @SuppressLint("MissingPermission")
    public void getLastLocation(LocationListener locationHandler){

            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null && isMoveToMyLocation()) {

                                LatLng locationLatLng = new LatLng(location.getLatitude(),location.getLongitude());
                                currentPostition = locationLatLng;
                                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng, 13));

                                if(locationHandler != null){

                                    locationHandler.onLocationChanged(location);
                                }

                            }
                        }
                    });
    }

    /**
     * Subscribes to the shared fixed-mark list for as long as the view lives, then asks the model
     * to load marks matching available = 1. Each emission adds one marker per mark without
     * removing markers from earlier emissions.
     */
    private void addFixedMarks(){

        courseDataModel.getFixedMarkList().observe(getViewLifecycleOwner(),  fixedMarks -> {

            for(FixedMark fm : fixedMarks){

                int colour = R.drawable.mark;

                Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(fm.getLat(), fm.getLng()))
                        .title(fm.getName()).snippet(fm.getLocation()).icon(generateMarker("", colour)));

                // The FixedMark is stored as the marker tag, so code holding the marker can get
                // the record back through getTag.
                marker.setTag(fm);

            }

        });

        DbCriteria criteria = new DbCriteria(-1);
        // The filter is added before the load request so the query includes it.
        criteria.getCriteriaList().add(new Criteria("available", "=", "1"));

        courseDataModel.getFixedMarks(criteria);
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest: at density 2.0, 15 dp
     * gives 15*2+0.5 = 30.5, truncated to 30; at 1.5 it gives 22.5+0.5 = 23.
     */
    private int convertToPixels(Context context, int nDP)
    {
        final float conversionScale = context.getResources().getDisplayMetrics().density;

        return (int) ((nDP * conversionScale) + 0.5f) ;
    }

    /**
     * Builds a marker icon from a drawable with markerName drawn in white at its centre; an empty
     * name yields the plain drawable.
     */
    public BitmapDescriptor generateMarker(String markerName, int src) {

        // decodeResource returns an immutable bitmap and a Canvas needs a mutable one, so it is
        // copied as ARGB_8888 first.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), src).copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(bm);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(convertToPixels(getContext(), 15));

        paint.setStrokeWidth(3);
        Rect textRect = new Rect();
        paint.getTextBounds(markerName, 0, markerName.length(), textRect);
        // Text that reaches to within 4 px of the icon's width drops from 15 dp to 10 dp; the
        // smaller size is not measured again.
        if (textRect.width() >= (canvas.getWidth() - 4)) {

            paint.setTextSize(convertToPixels(getContext(), 10));
        }
        //draw text to the Canvas center
        canvas.drawText(markerName, canvas.getWidth() / 2 - 2, (int) (canvas.getHeight() / 2 - ((paint.descent() + paint.ascent()) / 2)), paint);



        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    /**
     * Draws every point of a course and fits the camera to them. Start and finish points get a pin
     * at each end of their line; marks get one pin at their centre, coloured by rounding
     * direction. Once a mark with a positive course order is met, its number becomes the label for
     * all following pins, including later start or finish pins, because courseMark is never reset.
     */
    public void addCourseMarkers(CourseDef course) {

        ArrayList<LatLng> routeMarkers = new ArrayList<>();
        LatLng centrePoint = new LatLng(0,0);
        String courseMark = "";

        for (CoursePoint coursePoint : course.getCoursePoints()) {

            if (coursePoint.getPointType() == Utilities.START_MARK) { //Start line

                centrePoint = new LatLng(coursePoint.getStartLat(),coursePoint.getStartLong());

                int colour = R.drawable.start_50;
                Marker procedureStartPin = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(coursePoint.getStartLat(),coursePoint.getStartLong())).title(coursePoint.getName()).icon(generateMarker(courseMark, colour)));
                Marker procedureEndPin = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(coursePoint.getEndLat(),coursePoint.getEndLong())).title(coursePoint.getName()).icon(generateMarker(courseMark, colour)));

                routeMarkers.add(new LatLng(coursePoint.getStartLat(),coursePoint.getStartLong()));
                routeMarkers.add(new LatLng(coursePoint.getEndLat(),coursePoint.getEndLong()));
            }

            if (coursePoint.getPointType() == Utilities.FINISH_MARK) { //Finish line

                int colour = R.drawable.finish_50;

                Marker procedureStartPin = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(coursePoint.getStartLat(),coursePoint.getStartLong())).title(coursePoint.getName()).icon(generateMarker(courseMark, colour)));
                Marker procedureEndPin = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(coursePoint.getEndLat(),coursePoint.getEndLong())).title(coursePoint.getName()).icon(generateMarker(courseMark, colour)));

                routeMarkers.add(new LatLng(coursePoint.getStartLat(),coursePoint.getStartLong()));
                routeMarkers.add(new LatLng(coursePoint.getEndLat(),coursePoint.getEndLong()));
            }

            if (coursePoint.getPointType() == Utilities.MARK) { //Mark

                if(coursePoint.getCourseOrder() >0){
                    courseMark = "" + coursePoint.getCourseOrder();
                }

                int colour = R.drawable.port_mark;

                if (coursePoint.getDirectionOfRounding() == Utilities.PORT_ROUNDING) {

                    colour = R.drawable.port_mark;

                } else {
                    colour = R.drawable.starboard_mark;
                }

                Marker buoyStartPin = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(coursePoint.getCentreLat(),coursePoint.getCentreLong())).title(coursePoint.getName()).icon(generateMarker(courseMark, colour)));
                routeMarkers.add(new LatLng(coursePoint.getCentreLat(),coursePoint.getCentreLong()));
            }

        }

        // Every pin position, including both ends of each line, feeds the bounds, so no pin is
        // left off screen.
        fitTo(routeMarkers);
    }

    /**
     * Moves the camera so every coordinate is in view. LatLngBounds.Builder.build fails on an
     * empty builder, hence the size checks; with no coordinates the camera stays where it is.
     */
    public void fitTo(ArrayList<LatLng> coordinates) {
        LatLngBounds.Builder boundingBoxBuilder = new LatLngBounds.Builder();
        int viewWidth = mMapView.getWidth();
        int viewHeight = mMapView.getHeight();

        for (LatLng coord : coordinates) {
            boundingBoxBuilder.include(coord);
        }

        // If the map view width is 0, it hasn't been through it's layout pass yet so need to wait, then set the camera
        if (viewWidth == 0) {

            // Before layout the map has no size, so the move waits for the first global layout;
            // the listener removes itself so it fires once, and it uses a fixed 50 px padding.
            if (mView.getViewTreeObserver().isAlive()) {
                mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (coordinates.size() > 0) { // if the coordinate list has nodes, display them
                            LatLngBounds boundingBox = boundingBoxBuilder.build();
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundingBox, 50));
                        }
                    }
                });
            }
        } else {
            // Padding is a fifth of the shorter side, so a 1080 x 1920 view gives 216 px. Passing
            // the view size lets the update work without relying on the map's own layout.
            int PADDING_ON_MAP = (int) (Math.min(viewWidth, viewHeight) * 0.2);
            if (coordinates.size() > 0) {
                if (mGoogleMap != null) {
                    LatLngBounds boundingBox = boundingBoxBuilder.build();
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundingBox, viewWidth, viewHeight, PADDING_ON_MAP));
                }
            }
        }
    }

    /**
     * Adds one draggable course marker and returns its map id, which updateMarkerIcon and
     * removeMarker take to find it again. Start and finish use their own icons with no label;
     * other points show their course order on a port or starboard icon. The second title call
     * replaces the point name, so the marker's title is the course order.
     */
    public String addCourseMarker(CoursePoint coursePoint) {

        String markName = "";

            int colour = R.drawable.start_50;

            if(coursePoint.isStart()){
                colour = R.drawable.start_50;
            }
            else if(coursePoint.isFinish()) {

                colour = R.drawable.finish_50;
            }

            else { //Mark
                markName = "" + coursePoint.getCourseOrder();

                if (coursePoint.getDirectionOfRounding() == Utilities.PORT_ROUNDING) {

                    colour = R.drawable.port_mark;

                } else {
                    colour = R.drawable.starboard_mark;
                }
            }

            Marker buoyStartPin = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(coursePoint.getCentreLat(),coursePoint.getCentreLong())).title(coursePoint.getName()).draggable(true).title("" + coursePoint.getCourseOrder()).icon(generateMarker(markName, colour)));
            markerList.put(buoyStartPin.getId(), buoyStartPin);
        return buoyStartPin.getId();
    }

    /**
     * Redraws a stored marker's icon as a port or starboard mark labelled with the course order.
     * markId must be one returned by addCourseMarker, since the lookup result is used without a
     * check.
     */
    public void updateMarkerIcon(String markId ,CoursePoint coursePoint){

        int colour = R.drawable.port_mark;

        if (coursePoint.getDirectionOfRounding() == Utilities.PORT_ROUNDING) {

            colour = R.drawable.port_mark;

        } else {
            colour = R.drawable.starboard_mark;
        }

        Marker updatedMarker = markerList.get(markId);
        updatedMarker.setIcon(generateMarker(""+coursePoint.getCourseOrder(), colour));

    }

    /**
     * Takes the marker off the map; its entry stays in markerList.
     */
    public void removeMarker(String markId){

        Marker updatedMarker = markerList.get(markId);
        updatedMarker.remove();

    }

    /**
     * Places one course-available pin per non-special course at the start of its first course
     * point, so each such course needs at least one point. Nothing is drawn while the map is not
     * ready.
     */
    public void setAvailableCourses(ArrayList<CourseDef> courseList){

        for(CourseDef course : courseList){

            if(!course.isSpecialCourse() && mGoogleMap !=null){

                mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(course.getCoursePoints().get(0).getStartLat(),course.getCoursePoints().get(0).getStartLong())).title(course.getCourseName())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.course_available_zoom4)));
            }

        }

    }

    /**
     * Appends a fix to the live track. The first call with a ready map creates a red polyline from
     * all points gathered so far; later calls replace its points with the whole list, so fixes
     * recorded before the map was ready still appear.
     */
    public void addToCourseRoute(Location location){

        mLiveRoute.add(new LatLng(location.getLatitude(),location.getLongitude()));
        if(mGoogleMap != null){

            if(liveLine ==  null){

                liveLine = mGoogleMap.addPolyline(new PolylineOptions().
                        addAll(mLiveRoute).
                        width(2).
                        color(Color.RED));
            }
            else{

                liveLine.setPoints(mLiveRoute);
            }

        }
    }

    public void addRoute(ArrayList<RouteDef> route){

        addRoute(route, Color.RED);
    }

    /**
     * Replaces the points and colour of a polyline made by the tagged addRoute. An unknown routeId
     * changes nothing on the map, but the camera is still fitted to the new points.
     */
    public void updateRoute(ArrayList<RouteDef> route, int color, int routeId){

        ArrayList<LatLng> routePoints = new ArrayList<>();

        for(RouteDef r : route){

            routePoints.add(new LatLng(r.getLat(),r.getLng()));

        }

        if(mGoogleMap != null){
            Polyline polyline = drawnRoutes.get(routeId);

            if(polyline !=  null){

                polyline.setPoints(routePoints);
                polyline.setColor(color);
                drawnRoutes.put(routeId, polyline);
            }

        }

        fitTo(routePoints);

    }

    /**
     * Draws a clickable route and keeps it under tag so updateRoute can reach it; a repeated tag
     * replaces the stored reference, leaving the earlier line drawn but no longer tracked.
     */
    public void addRoute(ArrayList<RouteDef> route, int color, int tag){

        ArrayList<LatLng> routePoints = new ArrayList<>();

        for(RouteDef r : route){

            routePoints.add(new LatLng(r.getLat(),r.getLng()));

        }

        if(mGoogleMap != null){
            Polyline polyline = mGoogleMap.addPolyline(new PolylineOptions().
                    clickable(true).
                    addAll(routePoints).
                    width(2).
                    color(color));
            drawnRoutes.put(tag, polyline);
        }

        fitTo(routePoints);
    }

    /**
     * Draws a clickable route that is not tracked, so it cannot be updated later, then fits the
     * camera to it.
     */
    public void addRoute(ArrayList<RouteDef> route, int color){

        ArrayList<LatLng> routePoints = new ArrayList<>();

        for(RouteDef r : route){

            routePoints.add(new LatLng(r.getLat(),r.getLng()));

        }

        if(mGoogleMap != null){
            mGoogleMap.addPolyline(new PolylineOptions().
                    clickable(true).
                    addAll(routePoints).
                    width(2).
                    color(color));
        }

        fitTo(routePoints);

    }

    /**
     * Draws each sprint as a thin clickable line: cyan when its distance is exactly 500.00, yellow
     * otherwise. mGoogleMap is used without a check, so this must run only after the map is ready.
     */
    public void addSprint(ArrayList<SprintDef> sprintList){

        for(SprintDef sprint : sprintList){

            int color = Color.YELLOW;

            if(sprint.getSprintDistance() == 500.00){
                color= Color.CYAN;
            }

            ArrayList<LatLng> routePoints = new ArrayList<>();

            for(RouteDef r : sprint.getSprintRoute()){

                routePoints.add(new LatLng(r.getLat(),r.getLng()));

            }

                mGoogleMap.addPolyline(new PolylineOptions().
                        clickable(true).
                        addAll(routePoints).
                        width(1).
                        color(color));
        }
    }

    public  void setMapToInitialView(){
    }

    /**
     * The location client and the activity-scoped CourseDataModel are created before any view, so
     * other fragments of the same activity share the model's data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        courseDataModel = new ViewModelProvider(requireActivity()).get(CourseDataModel.class);
        markerList = new HashMap<>();
    }

    public GoogleMap getMap(){

        return mGoogleMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_google_maps, container, false);

        mView = view;
        mMapView = view.findViewById(R.id.mapView);
        // MapView needs the host's lifecycle forwarded; onResume here starts rendering
        // immediately, and onDestroyView releases it.
        mMapView.onCreate(savedInstanceState);

        mMapView.onResume();

        // Map setup waits for the map to be delivered. With permission, a set GoogleMapHandler is
        // told the map is ready; with no handler the fragment runs its own settings check instead.
        // Either way it then tries to centre on the last location, which can happen a second time
        // after a successful settings check. Without permission it asks again. Fixed marks are
        // added in both cases.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;

                    if(hasPermission){
                        mGoogleMap.setMyLocationEnabled(true);
                        mGoogleMap.getUiSettings().setMapToolbarEnabled(true);

                        if(mGoogleMapHandler != null){

                            mGoogleMapHandler.mapLoaded();
                        }
                        else{

                            createLocationServices();
                        }
                        getLastLocation( null);
                    }
                    else{

                        requestPermissions(LOCATION_PERMS, LOCATION_REQUEST);
                    }

                    addFixedMarks();
            }
        });

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener, or attaching throws.
     * Permission is read here so onMapReady knows whether to enable the my-location layer, and a
     * missing grant triggers a request.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mContext = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        hasPermission= (ContextCompat.checkSelfPermission(context,
                ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        if(!hasPermission){

            requestPermissions(LOCATION_PERMS, LOCATION_REQUEST);
        }
    }

    /**
     * The MapView is destroyed before the fragment's own view teardown, matching the onCreate it
     * received in onCreateView.
     */
    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public boolean isMoveToMyLocation() {
        return moveToMyLocation;
    }

    public void setMoveToMyLocation(boolean moveToMyLocation) {
        this.moveToMyLocation = moveToMyLocation;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * A handler set before the map is ready makes onMapReady notify it instead of running the
     * fragment's own location-settings check.
     */
    public void addGoogleMapHandler(GoogleMapHandler mapHandler){
        this.mGoogleMapHandler = mapHandler;

    }

}
