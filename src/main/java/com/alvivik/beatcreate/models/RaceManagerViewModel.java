/*
 * Holds the form state for creating or editing a race made of several competitors' races under a
 * parent race and one course. prepareToCreateRace checks the form and collects the chosen
 * competitors' races. createRaceManager then fills the RaceManager with the parent race and one
 * GroupRace per chosen competitor, and createMultiEntryRace sends it with Retrofit. A successful
 * reply is loaded back through setFromServer, which clears the form and rebuilds competitors from
 * the server's group races. A websocket appends result updates to resultsList, and server errors
 * go to errorMessage.
 */
package com.alvivik.beatcreate.models;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvivik.beatcreate.data.MapMarker;
import com.alvivik.beatcreate.listeners.WebSocketRaceHandler;
import com.alvivik.beatcreate.sockets.WebSocketClient;
import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Race;
import com.alvivik.beatlib.data.Results;
import com.alvivik.beatlib.data.racemanager.GroupRace;
import com.alvivik.beatlib.data.racemanager.RaceCompetitor;
import com.alvivik.beatlib.data.racemanager.RaceManager;
import com.alvivik.beatlib.server.GetBeatCreateService;
import com.alvivik.beatlib.server.NetworkingInstance;
import com.alvivik.beatlib.utils.Utilities;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RaceManagerViewModel extends ViewModel {

    private WebSocketClient webSocketClient;
    /**
     * Retrofit service built from the shared networking instance and used by both server calls.
     */
    private GetBeatCreateService createService = NetworkingInstance.getNetworkInstance().create(GetBeatCreateService.class);
    private final MutableLiveData<RaceManager> raceManager = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Results>> resultsList = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<RaceCompetitor>> raceCompetitors = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<RaceManager>> raceManagers = new MutableLiveData<>();
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private final MutableLiveData<Boolean> basicRaceCreated = new MutableLiveData<>();
    /**
     * Races of chosen competitors, filled by prepareToCreateRace with one entry per raceId and
     * read by updateRaceEntriesWithParent.
     */
    private ArrayList<Race> selectedRaces = new ArrayList<>();
    private ArrayList<GroupRace> groupRaces = new ArrayList<>();
    private int selectedParicipants = 0;
    private boolean editing = false;
    /**
     * Taken from the server in setFromServer and written into the RaceManager by
     * createRaceManager.
     */
    private int parentRaceId = 0;
    private DateTime raceDate = new DateTime();
    private Race parentRace = new Race();
    private CourseDef course = new CourseDef();
    private String raceName = "";
    private boolean createView = true;
    private int numEntries = 0;
    private int organisationId = 0;
    private String description = "";
    private String wsCommand = "";

    public void initialise(){

    }

    /**
     * Returns an empty string when the checks pass, otherwise one message. The status check runs
     * last, so with no organisation and no status the status message is returned. Chosen
     * competitors' races are added to selectedRaces in either case, skipping any raceId already
     * there, so repeated calls do not duplicate them. raceManager must hold a value with a status
     * set.
     */
    public String prepareToCreateRace(){
        if (getCourse().getCoursePoints() != null){
            getCourse().getCoursePoints().size();
        }
        String error = "";
        if (raceManager.getValue().getOrganisationId() == 0){error = "you need to select the organisation/club that the race belongs to.";}
        if (raceManager.getValue().getStatus().length() == 0){error = "you need to select a status for this race.";}
        for (RaceCompetitor raceCompetitor : getRaceCompetitors().getValue()){
            if (raceCompetitor.isSelectedAsParticipant()){
                boolean exists = false;
                for (Race race : selectedRaces){
                    if (race.getRaceId() == raceCompetitor.getRace().getRaceId()){
                        exists = true;
                    }
                }
                if (!exists){
                    selectedRaces.add(raceCompetitor.getRace());
                }
            }
        }
        return error;
    }

    /**
     * Fills the parent race from the course, the millisecond bounds and raceDate, which serves as
     * both race date and start time, then links it to the RaceManager. Each chosen competitor adds
     * a GroupRace to the RaceManager's existing list, so calling this twice adds them twice.
     */
    public RaceManager createRaceManager(long startMillis, long endMillis){
        parentRace.setCourseId(getCourse().getCourseId());
        parentRace.setCourse(getCourse());
        parentRace.setAvailableToJoin(false);
        parentRace.setStartFromMillis(startMillis);
        parentRace.setEndAtMillis(endMillis);
        parentRace.setRaceDate(getRaceDate());
        parentRace.setStartTime(getRaceDate());
        parentRace.setIsParent(true);
        raceManager.getValue().setRaceDate(getRaceDate());
        raceManager.getValue().setParentRace(parentRace);
        raceManager.getValue().setParentRaceId(parentRaceId);
        raceManager.getValue().setCourseId(getCourse().getCourseId());
        for (RaceCompetitor raceCompetitor : getRaceCompetitors().getValue()){
            if (raceCompetitor.isSelectedAsParticipant()){
                GroupRace groupRace = new GroupRace();
                groupRace.setRaceId(raceCompetitor.getRace().getRaceId());
                groupRace.setSailorId(raceCompetitor.getEntry().getSailorId());
                groupRace.setBoatId(raceCompetitor.getEntry().getBoatId());
                groupRace.setCourseId(getCourse().getCourseId());
                raceManager.getValue().getGroupRaces().add(groupRace);
            }
        }

        return raceManager.getValue();
    }

    /**
     * Loads a server RaceManager for editing. resetValues runs first, so the competitor list and
     * results start empty; then the form fields are copied and editing is set.
     */
    public void setFromServer(RaceManager fromServer){
        resetValues();
        raceManager.setValue(fromServer);
        setRaceName(raceManager.getValue().getRaceName());
        setRaceDate(raceManager.getValue().getRaceDate());
        description = raceManager.getValue().getDescription();
        organisationId = raceManager.getValue().getOrganisationId();
        parentRace = raceManager.getValue().getParentRace();
        parentRaceId = raceManager.getValue().getParentRaceId();
        raceManager.getValue().setStatus(fromServer.getStatus());
        setCourse(fromServer.getParentRace().getCourse());
        editing = true;
        // Each group race with a race becomes a chosen competitor, taking the race's first entry
        // when it has one; group races without a race are skipped.
        for (GroupRace groupRace : fromServer.getGroupRaces()) {
            RaceCompetitor raceCompetitor = new RaceCompetitor();
            if (groupRace.getRace() != null){
                if (groupRace.getRace().getRaceEntries().size() > 0){
                    raceCompetitor.setEntryId(groupRace.getRace().getRaceEntries().get(0).getEntryId());
                    raceCompetitor.setEntry(groupRace.getRace().getRaceEntries().get(0));
                }
                raceCompetitor.setRace(groupRace.getRace());
                raceCompetitor.setSelectedAsParticipant(true);
                this.getRaceCompetitors().getValue().add(raceCompetitor);
            }
        }

        getResultsList().setValue(fromServer.getResults());
    }

    /**
     * Puts the form back to a new race; parentRaceId, selectedParicipants, createView and the
     * socket keep their values.
     */
    public void resetValues(){
        raceManager.setValue(new RaceManager());
        setRaceName("");
        setRaceDate(new DateTime());
        description = "";
        organisationId = 0;
        parentRace = new Race();
        setCourse(new CourseDef());
        editing = false;
        raceCompetitors.setValue(new ArrayList<>());
        selectedRaces = new ArrayList<>();
        resultsList.setValue(new ArrayList<>());
    }

    /**
     * Points every collected race at the parent race's id, so it needs selectedRaces filled by
     * prepareToCreateRace and a parent race whose id is known.
     */
    public void updateRaceEntriesWithParent(){
        for (Race race : selectedRaces){
            race.setParentId(parentRace.getRaceId());
        }
    }

    /**
     * Same connection setup as the course editor: any earlier client is closed first, and a
     * malformed URI is only printed. Only result updates are acted on.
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
                    // LiveData.setValue must run on the main thread, so the update is posted to
                    // the main looper.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Each result is appended, not matched against earlier ones, and the
                            // list is set again so observers see the change.
                            resultsList.getValue().add(results);
                            resultsList.setValue(resultsList.getValue());
                        }
                    };
                    mainHandler.post(myRunnable);
                }

                @Override
                public void onConnectionGone() {

                }

                @Override
                public void onCourseCreateReceived(CourseDef courseDef) {

                }

                @Override
                public void onMapMarkerUpdateReceived(MapMarker mapMarker) {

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
     * Sends the RaceManager and, on status 200, loads the reply through setFromServer. An empty
     * results list sets basicRaceCreated; otherwise the results are published again. Other
     * statuses report code and message, and a failed call is reported with a 503 label. Retrofit
     * on Android runs these callbacks on the main thread, so setValue is used directly.
     */
    public void createMultiEntryRace(RaceManager raceManager){
        Call<RaceManager>call = createService.createMultiEntryRace(raceManager);
        call.enqueue(new Callback<RaceManager>() {
            @Override
            public void onResponse(Call<RaceManager> call, Response<RaceManager> response) {
                if (response.code() == 200){
                    setFromServer(response.body());
                    if (response.body().getResults().size() == 0){
                        getBasicRaceCreated().setValue(true);
                    } else {
                        resultsList.setValue(response.body().getResults());
                    }
                } else {
                    errorMessage.setValue(response.code() + ": " + response.message());
                }
            }
            @Override
            public void onFailure(Call<RaceManager> call, Throwable t) {
                System.out.println(t.getMessage());
                errorMessage.setValue("503: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches race managers matching the criteria into raceManagers, reporting errors in the same
     * forms as createMultiEntryRace.
     */
    public void getRaceManagers(DbCriteria dbCriteria){
        Call<ArrayList<RaceManager>>call = createService.getRaceManagers(dbCriteria);
        call.enqueue(new Callback<ArrayList<RaceManager>>() {
            @Override
            public void onResponse(Call<ArrayList<RaceManager>> call, Response<ArrayList<RaceManager>> response) {
                if (response.code() == 200){
                    getRaceManagersLiveData().setValue(response.body());
                } else {
                    errorMessage.setValue(response.code() + ": " + response.message());
                }
            }
            @Override
            public void onFailure(Call<ArrayList<RaceManager>> call, Throwable t) {
                System.out.println(t.getMessage());
                errorMessage.setValue("503: " + t.getLocalizedMessage());
            }
        });
    }

    public MutableLiveData<RaceManager> getRaceManager() {
        return raceManager;
    }

    /**
     * Creates an empty list on first access, so callers can add to it without a null check.
     */
    public MutableLiveData<ArrayList<Results>> getResultsList() {
        if(resultsList.getValue() == null){
            resultsList.setValue(new ArrayList<>());
        }
        return resultsList;
    }

    public DateTime getRaceDate() {
        return raceDate;
    }

    public void setRaceDate(DateTime raceDate) {
        this.raceDate = raceDate;
    }

    /**
     * Creates an empty list on first access; setFromServer and prepareToCreateRace rely on this to
     * iterate and add without a null check.
     */
    public MutableLiveData<ArrayList<RaceCompetitor>> getRaceCompetitors() {
        if (raceCompetitors.getValue() == null){
            raceCompetitors.setValue(new ArrayList<>());
        }
        return raceCompetitors;
    }

    public int getSelectedParicipants() {
        return selectedParicipants;
    }

    public void setSelectedParicipants(int selectedParicipants) {
        this.selectedParicipants = selectedParicipants;
    }

    public CourseDef getCourse() {
        return course;
    }

    public void setCourse(CourseDef course) {
        this.course = course;
    }

    public String getRaceName() {
        return raceName;
    }

    public void setRaceName(String raceName) {
        this.raceName = raceName;
    }

    public MutableLiveData<ArrayList<RaceManager>> getRaceManagersLiveData() {
        return raceManagers;
    }

    public MutableLiveData<Boolean> getBasicRaceCreated() {
        return basicRaceCreated;
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public boolean isCreateView() {
        return createView;
    }

    public void setCreateView(boolean createView) {
        this.createView = createView;
    }
}
