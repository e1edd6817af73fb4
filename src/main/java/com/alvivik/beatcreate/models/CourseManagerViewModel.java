/*
 * Holds a course editor's state as LiveData: the course, its map markers, the marker being edited,
 * and race tracks overlaid on the map with their slider ranges. convertPointsToMarks turns a
 * course's points into markers, and updateMark and deleteMark write the edited marker back into
 * the list by markerId. registerWebsocket opens one socket whose course and marker events are
 * posted to the main thread and applied through those same methods. sendWebsocketMarkUpdate and
 * sendWebsocketCourseCreated push local changes out under the stored command. addTrackToOverlay
 * keeps the selected track apart from the overlay list and saves its slider range when another
 * track is selected.
 */
package com.alvivik.beatcreate.models;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvivik.beatcreate.data.MapMarker;
import com.alvivik.beatcreate.data.TrackOverlay;
import com.alvivik.beatcreate.listeners.WebSocketRaceHandler;
import com.alvivik.beatcreate.sockets.WebSocketClient;
import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.CoursePoint;
import com.alvivik.beatlib.data.Results;
import com.alvivik.beatlib.data.RouteOverview;
import com.alvivik.beatlib.utils.Utilities;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.UUID;

public class CourseManagerViewModel extends ViewModel {

    /**
     * Null until registerWebsocket runs, and every send and close checks for that.
     */
    private WebSocketClient webSocketClient;
    private final MutableLiveData<ArrayList<MapMarker>> courseMarkers = new MutableLiveData<>();
    private final MutableLiveData<MapMarker> markToEdit = new MutableLiveData<>();
    private final MutableLiveData<Integer> numStartMarks = new MutableLiveData<>();
    private final MutableLiveData<Integer> numFinishMarks = new MutableLiveData<>();
    private final MutableLiveData<CourseDef> course = new MutableLiveData<>();
    private final MutableLiveData<Boolean> courseUpdatedRemotely = new MutableLiveData<>();
    /**
     * Cleared by updateMark and copyCourse; otherwise only changed through setEditing.
     */
    private boolean isEditing = false;
    private boolean inCourseEditMode = false;
    /**
     * Command given to registerWebsocket, reused as the first argument of every message sent.
     */
    private String wsCommand = "";
    private final MutableLiveData<ArrayList<TrackOverlay>> overlaidTracks = new MutableLiveData<>();
    private final MutableLiveData<TrackOverlay> selectedTrack = new MutableLiveData<>();
    /**
     * Start of the selected track's slider range; copied into that track's sliderMin when another
     * track is selected.
     */
    private final MutableLiveData<Float> trackSliderStartValue = new MutableLiveData<>();
    /**
     * Set to the last route index of each newly selected track; addTrackToOverlay never reads it
     * back.
     */
    private final MutableLiveData<Float> trackSliderEndValue = new MutableLiveData<>();
    /**
     * End of the selected track's chosen range; it starts at the last route index and becomes that
     * track's sliderMax when another track is selected.
     */
    private final MutableLiveData<Float> trackSliderSetEnd = new MutableLiveData<>();
    private final MutableLiveData<Boolean> satelliteView = new MutableLiveData<>();

    /**
     * Gives the sliders, overlay list and marker list empty starting values, so observers and the
     * getters meet no nulls.
     */
    public void initialise(){
        getTrackSliderStartValue().setValue(0f);
        getTrackSliderEndValue().setValue(0f);
        getTrackSliderSetEnd().setValue(0f);
        overlaidTracks.setValue(new ArrayList<>());
        getCourseMarkers().setValue(new ArrayList<>());
    }

    /**
     * Turns the loaded course into a new one with id 0 and the given name, and clears editing. It
     * reads course directly, so a course value must already be set.
     */
    public void copyCourse(String name){
        course.getValue().setCourseId(0);
        course.getValue().setCourseName(name);
        isEditing = false;
    }

    /**
     * Scans the whole list and keeps the last index whose markerId matches markToEdit, ignoring
     * case; a match is replaced in place, otherwise the marker is appended. Example: markers A, B,
     * C with markToEdit id b give index 1, so B is replaced.
     */
    public void updateMark(){
        int i = -1;
        int index = 0;
        for(MapMarker mapMarker : getCourseMarkers().getValue()){
            if(mapMarker.getMarkerId().equalsIgnoreCase(getMarkToEdit().getValue().getMarkerId())){
                i = index;
            }
            index++;
        }
        if(i > -1){
            getCourseMarkers().getValue().set(i, getMarkToEdit().getValue());
        } else {
            getCourseMarkers().getValue().add(getMarkToEdit().getValue());
        }
        // The list was changed in place, so setting the same list again is what notifies
        // observers.
        getCourseMarkers().setValue(getCourseMarkers().getValue());
        setEditing(false);
    }

    /**
     * Flags the marker held in markToEdit as deleted and puts it in place of the marker with the
     * same markerId, as a remote deletion arrives as a copy. Nothing is removed from the list, so
     * observers must skip flagged markers.
     */
    public void deleteMark(){
        getMarkToEdit().getValue().setDeleted(true);
        updateMark();
    }

    /**
     * Builds a fresh marker list from the course points and replaces courseMarkers, dropping any
     * earlier markers. Start and finish points each give two markers, one per end of the line,
     * whose markerIds get the suffixes --S1/--S2 or --F1/--F2. Other points give one marker at
     * their centre. With no points the list becomes empty.
     */
    public void convertPointsToMarks(CourseDef courseDef){
        ArrayList<MapMarker> marks = new ArrayList<>();
        if(courseDef.getCoursePoints() != null){
            for(CoursePoint coursePoint : courseDef.getCoursePoints()){
                if(coursePoint.getPointType() == Utilities.START_MARK){
                    MapMarker startMark = createMark(coursePoint, new LatLng(coursePoint.getStartLat(), coursePoint.getStartLong()));
                    startMark.setMarkerId(startMark.getMarkerId() + "--S1");
                    marks.add(startMark);
                    MapMarker endMark = createMark(coursePoint, new LatLng(coursePoint.getEndLat(), coursePoint.getEndLong()));
                    endMark.setMarkerId(endMark.getMarkerId() + "--S2");
                    marks.add(endMark);
                } else if(coursePoint.getPointType() == Utilities.FINISH_MARK){
                    MapMarker startMark = createMark(coursePoint, new LatLng(coursePoint.getStartLat(), coursePoint.getStartLong()));
                    startMark.setMarkerId(startMark.getMarkerId() + "--F1");
                    marks.add(startMark);
                    MapMarker endMark = createMark(coursePoint, new LatLng(coursePoint.getEndLat(), coursePoint.getEndLong()));
                    endMark.setMarkerId(endMark.getMarkerId() + "--F2");
                    marks.add(endMark);
                } else {
                    marks.add(createMark(coursePoint, new LatLng(coursePoint.getCentreLat(), coursePoint.getCentreLong())));
                }
            }
        }
        courseMarkers.setValue(marks);
    }

    /**
     * Copies server ids and order onto existing markers. Ordinary marks are matched by markerId,
     * but start and finish points match every marker of their type, because those markers carry
     * suffixed ids; so both ends of a line receive the same point's values. Markers with no
     * matching point keep their values.
     */
    public void updatePointsFromServer(ArrayList<CoursePoint> newCoursePoints){
        for(CoursePoint point : newCoursePoints){
            point.getId();
            for(MapMarker marker : getCourseMarkers().getValue()){
                if(point.getPointType() == Utilities.START_MARK && marker.getMarkType() == Utilities.START_MARK){
                    updateMarkFromPoint(point, marker);
                }
                if(point.getPointType() == Utilities.FINISH_MARK && marker.getMarkType() == Utilities.FINISH_MARK){
                    updateMarkFromPoint(point, marker);
                }
                if(point.getPointType() == Utilities.MARK && marker.getMarkType() == Utilities.MARK){
                    if(point.getMarkerId().equals(marker.getMarkerId())){
                        updateMarkFromPoint(point, marker);
                    }
                }
            }
        }
    }

    /**
     * Only ids and course order change; position, title and rounding stay as they were.
     */
    public void updateMarkFromPoint(CoursePoint point, MapMarker marker){
        marker.setId(point.getId());
        marker.setFixedMarkId(point.getFixedMarkId());
        marker.setOrderInCourse(point.getCourseOrder());
    }

    /**
     * Copies a point's id, markerId, type, order and name into a new marker at the given position.
     * Only PORT_ROUNDING sets the port flag; any other rounding value clears it.
     */
    public MapMarker createMark(CoursePoint coursePoint, LatLng latLng){
        MapMarker marker = new MapMarker();
        marker.setId(coursePoint.getId());
        marker.setMarkerId(coursePoint.getMarkerId());
        marker.setMarkType(coursePoint.getPointType());
        marker.setOrderInCourse(coursePoint.getCourseOrder());
        marker.setPosition(latLng);
        marker.setTitle(coursePoint.getName());
        if(coursePoint.getDirectionOfRounding() == Utilities.PORT_ROUNDING){
            marker.setPortMarker(true);
        } else {
            marker.setPortMarker(false);
        }
        return marker;
    }

    /**
     * Makes the route the selected track with a slider range from 0 to its last index (0 to 119
     * for a 120-point route), and takes its id from the first point's raceId. If a track was
     * already selected, its current slider range is first saved into it and into the overlay with
     * the same id, or it is added to the overlays when none has that id.
     */
    public void addTrackToOverlay(RouteOverview routeOverview){
        boolean trackExists = false;
        TrackOverlay trackOverlay = new TrackOverlay();
        trackOverlay.setOverview(routeOverview);
        trackOverlay.setSelectedTrack(true);
        trackOverlay.setSliderMin(0f);
        trackOverlay.setSliderMax(routeOverview.getRoute().size() - 1);
        trackOverlay.setId(routeOverview.getRoute().get(0).getRaceId());
        if(getSelectedTrack().getValue() != null){
            getSelectedTrack().getValue().setSliderMin(getTrackSliderStartValue().getValue());
            getSelectedTrack().getValue().setSliderMax(getTrackSliderSetEnd().getValue());
            for(TrackOverlay overlay : getOverlaidTracks().getValue()){
                // Overlays are matched by id, so a track already overlaid keeps one entry and only
                // its range is refreshed.
                if(overlay.getId() == getSelectedTrack().getValue().getId()){
                    overlay.setSliderMin(getSelectedTrack().getValue().getSliderMin());
                    overlay.setSliderMax(getSelectedTrack().getValue().getSliderMax());
                    trackExists = true;
                }
            }
            if (!trackExists){
                getOverlaidTracks().getValue().add(getSelectedTrack().getValue());
                getOverlaidTracks().setValue(getOverlaidTracks().getValue());
            }
        }
        getSelectedTrack().setValue(trackOverlay);
        // Both end values start at the last route index, so the whole new track is in range.
        getTrackSliderEndValue().setValue((float) routeOverview.getRoute().size() - 1);
        getTrackSliderSetEnd().setValue((float) routeOverview.getRoute().size() - 1);
    }

    /**
     * Clears the course, tracks and markers and closes any socket. Slider values and markToEdit
     * keep their values.
     */
    public void resetValues(){
        course.setValue(null);
        selectedTrack.setValue(null);
        overlaidTracks.setValue(new ArrayList<>());
        courseMarkers.setValue(new ArrayList<>());
        if (webSocketClient != null){
            webSocketClient.close();
        }
    }

    /**
     * Stores the command, replaces any earlier client with a new one at the server's ws path,
     * attaches the event handlers and connects. A malformed URI is only printed, and no new client
     * is made.
     */
    public void registerWebsocket(String wsCmd){
        try {
            wsCommand = wsCmd;
            // The earlier socket is closed, so only one stays connected and registered.
            if (webSocketClient != null){
                webSocketClient.close();
            }
            webSocketClient = new WebSocketClient(new URI(Utilities.getWsUrl() + "ws"), wsCommand, true);
            webSocketClient.addWebSocketRaceHandler(new WebSocketRaceHandler() {
                @Override
                public void onResultUpdateReceived(Results results) {

                }

                @Override
                public void onConnectionGone() {

                }

                @Override
                public void onCourseCreateReceived(CourseDef createdCourse) {
                    // LiveData.setValue must run on the main thread, so the update is posted to
                    // the main looper whatever thread delivers the event.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The remote course replaces the local one, its point ids are copied
                            // onto the current markers, and the flag tells observers the change
                            // came from the server.
                            course.setValue(createdCourse);
                            updatePointsFromServer(createdCourse.getCoursePoints());
                            getCourseUpdatedRemotely().setValue(true);
                        }
                    };
                    mainHandler.post(myRunnable);
                }

                @Override
                public void onMapMarkerUpdateReceived(MapMarker mapMarker) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The received marker becomes markToEdit, replacing any marker being
                            // edited, and then goes through the same path as a local edit or
                            // deletion.
                            markToEdit.setValue(mapMarker);
                            if (mapMarker.isDeleted()){
                                deleteMark();
                            } else {
                                updateMark();
                            }
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            });
            webSocketClient.connect();
        } catch (URISyntaxException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (webSocketClient != null){
            webSocketClient.close();
        }
    }

    /**
     * Serialises the marker to JSON with Jackson and sends it as a CourseMarker message keyed by
     * its markerId. Nothing is sent before registerWebsocket, and a serialisation error is only
     * printed.
     */
    public void sendWebsocketMarkUpdate(MapMarker mapMarker){
        ObjectMapper mapper = new ObjectMapper();
        try {
            String val = mapper.writeValueAsString(mapMarker);
            if (webSocketClient != null){
                webSocketClient.sendMsg(wsCommand, "CourseMarker", val, mapMarker.getMarkerId());
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the whole course as JSON in a CourseCreated message with a random UUID as its key,
     * under the same conditions as mark updates.
     */
    public void sendWebsocketCourseCreated(CourseDef courseDef){
        ObjectMapper mapper = new ObjectMapper();
        try {
            String val = mapper.writeValueAsString(courseDef);
            if (webSocketClient != null){
                webSocketClient.sendMsg(wsCommand, "CourseCreated", val, UUID.randomUUID().toString());
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public MutableLiveData<ArrayList<TrackOverlay>> getOverlaidTracks() {
        return overlaidTracks;
    }

    public MutableLiveData<TrackOverlay> getSelectedTrack() {
        return selectedTrack;
    }

    public MutableLiveData<MapMarker> getMarkToEdit() {
        return markToEdit;
    }

    /**
     * Creates an empty list on first access, so callers can read and change the value without a
     * null check.
     */
    public MutableLiveData<ArrayList<MapMarker>> getCourseMarkers() {
        if (courseMarkers.getValue() == null){
            courseMarkers.setValue(new ArrayList<>());
        }
        return courseMarkers;
    }

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    /**
     * Supplies a new empty CourseDef whenever none is set, including after resetValues clears it.
     */
    public MutableLiveData<CourseDef> getCourse() {
        if (course.getValue() == null) {
            course.setValue(new CourseDef());
        }
        return course;
    }

    public boolean isInCourseEditMode() {
        return inCourseEditMode;
    }

    public void setInCourseEditMode(boolean inCourseEditMode) {
        this.inCourseEditMode = inCourseEditMode;
    }

    /**
     * Defaults to 0 when unset.
     */
    public MutableLiveData<Float> getTrackSliderStartValue() {
        if(trackSliderStartValue.getValue() == null){
            trackSliderStartValue.setValue(0f);
        }
        return trackSliderStartValue;
    }

    /**
     * Defaults to 0 when unset; getTrackSliderSetEnd has no such default.
     */
    public MutableLiveData<Float> getTrackSliderEndValue() {
        if(trackSliderEndValue.getValue() == null){
            trackSliderEndValue.setValue(0f);
        }
        return trackSliderEndValue;
    }

    public MutableLiveData<Float> getTrackSliderSetEnd() {
        return trackSliderSetEnd;
    }

    public MutableLiveData<Boolean> getCourseUpdatedRemotely() {
        return courseUpdatedRemotely;
    }
}
