/*
 * Drives the steps that merge an existing race and chosen competitor races under a new parent
 * race, then attach a course and finish it on the server. A caller seeds it with addResult, which
 * fixes the initial race, loads candidate races, passes the chosen ones to setChildRaces, then
 * calls createParentRace. Its success chains into addParentToRaces, and createCourse with create
 * set chains into finishRace. Progress goes out through the status LiveData as the integer
 * constants below, while parentRace, newCourse and the course point collections are shared state
 * filled by the callbacks. Every server call is asynchronous through Retrofit, and non-200 replies
 * go to the optional ErrorMonitor.
 */
package com.alvivik.beatlib.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.CoursePoint;
import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Race;
import com.alvivik.beatlib.data.RaceEntry;
import com.alvivik.beatlib.data.Results;
import com.alvivik.beatlib.data.RouteOverview;
import com.alvivik.beatlib.server.ErrorMonitor;
import com.alvivik.beatlib.server.GetCourseService;
import com.alvivik.beatlib.server.GetRaceService;
import com.alvivik.beatlib.server.NetworkingInstance;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateRaceDataModel extends ViewModel {

    /**
     * Values posted to status: 0 on reset, 1 after the parent race is stored, 2 after the
     * competitor races point at it, then 3 or 4 from finishRace. Only finishRace reports failure
     * through status; errors in earlier steps leave it unchanged.
     */
    public static final int INITIAL_STATE = 0;
    public static final int PARENT_RACE_CREATED = 1;
    public static final int PARENT_UPDATE_COMPLETE = 2;
    public static final int RACE_CREATION_SUCCESSFUL = 3;
    public static final int RACE_CREATION_FAILED = 4;

    private GetRaceService raceService = NetworkingInstance.getNetworkInstance().create(GetRaceService.class);
    private GetCourseService courseService = NetworkingInstance.getNetworkInstance().create(GetCourseService.class);
    /**
     * Stays null until addErrorMonitor is called, and every callback checks it first, so without a
     * monitor errors are not reported anywhere.
     */
    private ErrorMonitor errorMonitor = null;

    private final MutableLiveData<ArrayList<Results>> resultsLiveData = new MutableLiveData<>();
    private final MutableLiveData <ArrayList<Race>> raceLiveData = new MutableLiveData<>();
    private final MutableLiveData <ArrayList<RouteOverview>> routeLiveData = new MutableLiveData<>();

    /**
     * Sent to the server by createParentRace and then replaced by the server's reply, so its race
     * id is only known after that reply; its entries are later read by getRouteColour and
     * getRaceRoutes.
     */
    private Race parentRace = new Race();
    private CourseDef newCourse = new CourseDef();
    private ArrayList<Race> childRaces = new ArrayList<>();
    private MutableLiveData<Integer> status = new MutableLiveData<>();
    /**
     * Set by addResult to the race of the most recently added result; createParentRace and
     * addParentToRaces read it, so addResult must run before them.
     */
    private Race initialRace;

    /**
     * Course points that are neither start nor finish, keyed by markerId and filled from
     * createCourse replies.
     */
    private HashMap<String, CoursePoint> courseMarkerList = new HashMap<>();
    private ArrayList<CoursePoint> courseStartPoint = new ArrayList<>();
    private ArrayList<CoursePoint> courseFinishPoint = new ArrayList<>();

    public CreateRaceDataModel () {}

    /**
     * Builds one minimal Race per race to re-parent, holding only raceId and the new parent's id,
     * and sends them all in one update. For initial race 10, children 11 and 12 and parent 50 it
     * sends (10,50), (11,50), (12,50). Entries of the child races are copied into parentRace as it
     * goes, while the initial race contributes only its id.
     */
    private void addParentToRaces() {
        ArrayList<Race> raceList = new ArrayList<>();

        Race race = new Race();
        race.setRaceId(initialRace.getRaceId());
        // Reads the parent id from the reply stored by createParentRace, which is why this method
        // runs only from that callback.
        race.setParentId(parentRace.getRaceId());
        raceList.add(race);

        for(Race r : childRaces) {
            race = new Race();
            race.setRaceId(r.getRaceId());
            race.setParentId(parentRace.getRaceId());
            raceList.add(race);

            for(RaceEntry e : r.getRaceEntries())
                parentRace.getRaceEntries().add(e);
        }

        raceService.updateRaceParents(raceList).enqueue(new Callback<ArrayList<Race>>() {
            @Override
            public void onResponse(Call<ArrayList<Race>> call, Response<ArrayList<Race>> response) {
                if (response.code() == 200) {
                    status.setValue(PARENT_UPDATE_COMPLETE);
                } else {
                    if (errorMonitor != null) {
                        // Codes 400 to 499 go to onUnauthorized; any other non-200 code, including
                        // other 2xx codes, goes to onServerError. Every callback in these models
                        // uses the same split.
                        if (response.code() >=400 && response.code() < 500)
                            errorMonitor.onUnauthorized(response.code(), response.message());
                        else
                            errorMonitor.onServerError(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Race>> call, Throwable t) {
                // A failure before any reply is reported with the fixed code 503 and the
                // exception's localized message.
                if (errorMonitor != null)
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Returns the routeColour preference of the first parent entry whose sailor id matches, or red
     * when none matches, which is also the result before addParentToRaces has added any entries.
     */
    public String getRouteColour(int sailorId) {
        String routeColour = "red";
        for(RaceEntry e : parentRace.getRaceEntries()) {
            if (e.getSailorId() == sailorId) {
                routeColour = e.getSailor().getPreference("routeColour").getPrefValue();
                break;
            }
        }

        return routeColour;
    }


    public LiveData<ArrayList<Results>> getResult() { return resultsLiveData; }

    public LiveData<ArrayList<Race>> getRaceCompetitors() { return raceLiveData; }

    public LiveData<Integer> getStatus() {return status;}

    public LiveData<ArrayList<RouteOverview>>  getRouteOverviews() {return routeLiveData;}

    /**
     * Appends to the existing list without calling setValue, so observers are notified only when
     * the first result creates the list. The race of the last added result becomes initialRace.
     */
    public void addResult(Results result) {
        if (resultsLiveData.getValue() == null)
            resultsLiveData.setValue(new ArrayList<>());

        resultsLiveData.getValue().add(result);
        initialRace = result.getRace();
    }

    /**
     * Resets status before loading candidates, so observers start a fresh sequence; the default
     * query this triggers needs a result already added.
     */
    public void initRaceServer() {
        //Creating a new race so clear the previous state
        status.setValue(INITIAL_STATE);
        getPossibleCompetitors();
    }

    public void getPossibleCompetitors () {
        getPossibleCompetitors(null);
    }

    /**
     * With null criteria, builds a query for races matching the first added result's raceId with
     * parentId 0, newest raceDate first, so addResult must have been called. Caller-supplied
     * criteria are sent as given. A 200 reply replaces raceLiveData.
     */
    public void getPossibleCompetitors(DbCriteria criteria) {
        if (criteria == null) {
            criteria = new DbCriteria(-1);
            criteria.getCriteriaList().add (new Criteria("raceId", "=", "" + resultsLiveData.getValue().get(0).getRaceId()));
            criteria.getCriteriaList().add (new Criteria("parentId", "=", "0"));
            criteria.setSort("raceDate");
            criteria.setSortOrder("desc");
        }

        raceService.getPossibleRaceCompetitors(criteria).enqueue(new Callback<ArrayList<Race>> () {
            @Override
            public void onResponse(Call<ArrayList<Race>> call, Response<ArrayList<Race>> response) {
                if (response.code() == 200) {
                    raceLiveData.setValue(response.body());
                } else {
                    if (errorMonitor != null) {
                        if (response.code() >=400 && response.code() < 500)
                            errorMonitor.onUnauthorized(response.code(), response.message());
                        else
                            errorMonitor.onServerError(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Race>> call, Throwable t) {
                if (errorMonitor != null)
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Copies date, wind, start time and route from initialRace into the parent race and flags it
     * as a parent before storing it. On a 200 reply status becomes PARENT_RACE_CREATED before the
     * children are re-parented.
     */
    public void createParentRace() {
        parentRace.setRaceDate(initialRace.getRaceDate());
        parentRace.setWindDirection(initialRace.getWindDirection());
        parentRace.setWindStrength(initialRace.getWindStrength());
        parentRace.setStartTime(initialRace.getStartTime());
        parentRace.setRaceRouteId(initialRace.getRaceRouteId());

        parentRace.setIsParent(true);

        raceService.addRace(parentRace).enqueue(new Callback<Race>(){
            @Override
            public void onResponse(Call<Race> call, Response<Race> response) {
                if (response.code() == 200) {
                    status.setValue(PARENT_RACE_CREATED);
                    // Replacing parentRace with the reply gives it the id that addParentToRaces
                    // writes into each child.
                    parentRace = response.body();
                    addParentToRaces();
                } else {
                    if (errorMonitor != null) {
                        if (response.code() >=400 && response.code() < 500)
                            errorMonitor.onUnauthorized(response.code(), response.message());
                        else
                            errorMonitor.onServerError(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<Race> call, Throwable t) {
                if (errorMonitor != null)
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Sends one route request per parent entry, filtered by that entry's race and sailor and
     * sorted by timeAtPosition. Replies arrive in any order and each is appended; the list is
     * never cleared, so calling again adds more overviews.
     */
    public void getRaceRoutes () {
        for (RaceEntry e : parentRace.getRaceEntries()) {
            DbCriteria criteria = new DbCriteria(-1);
            criteria.getCriteriaList().add(new Criteria("raceId", "=", "" + e.getRaceId()));
            criteria.getCriteriaList().add(new Criteria("sailorId", "=", "" + e.getSailorId()));
            criteria.setSort("timeAtPosition");

            raceService.getRouteOverview(criteria).enqueue(new Callback<RouteOverview> () {
                @Override
                public void onResponse(Call<RouteOverview> call, Response<RouteOverview> response) {
                    if (response.code() == 200) {
                        // A 200 reply with no body is skipped without any error report.
                        if (response.body() != null) {
                            if (routeLiveData.getValue() == null)
                                routeLiveData.setValue(new ArrayList<>());
                            routeLiveData.getValue().add(response.body());
                            // Setting the same list again is what notifies observers, since adding
                            // to it alone does not.
                            routeLiveData.setValue(routeLiveData.getValue());
                        }
                    } else {
                        if (errorMonitor != null) {
                            if (response.code() >=400 && response.code() < 500)
                                errorMonitor.onUnauthorized(response.code(), response.message());
                            else
                                errorMonitor.onServerError(response.code(), response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<RouteOverview> call, Throwable t) {
                    if (errorMonitor != null)
                        errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * update chooses between updating and creating the course on the server; create only decides
     * whether finishRace follows a successful reply. So (true, false) creates a course and
     * finishes the race, while (false, true) only saves course changes.
     */
    public void createCourse(boolean create, boolean update) {
        Call<CourseDef> courseCall = null;
        if (update)
            courseCall = courseService.updateCourseDef(newCourse);
        else
            courseCall = courseService.createNewCourseDef(newCourse);

        Callback<CourseDef> callback = new Callback<CourseDef>() {
            @Override
            public void onResponse(Call<CourseDef> call, Response<CourseDef> response) {
                if (response.code() == 200) {
                    // The reply replaces newCourse, so the next update or finishRace sends the
                    // server's copy.
                    newCourse = response.body();
                    // Start and finish points replace those of the last reply in their lists. The
                    // other points are kept keyed by markerId. A later point with the same id
                    // replaces the earlier one, and keys from an earlier course stay in the map.
                    courseStartPoint.clear();
                    courseFinishPoint.clear();
                    for(CoursePoint c : newCourse.getCoursePoints()) {
                        if (c.isStart())
                            courseStartPoint.add(c);
                        else if (c.isFinish())
                            courseFinishPoint.add(c);
                        else
                            courseMarkerList.put(c.getMarkerId(), c);
                    }
                    if (create)
                        finishRace();

                } else {
                    if (errorMonitor != null) {
                        if (response.code() >=400 && response.code() < 500)
                            errorMonitor.onUnauthorized(response.code(), response.message());
                        else
                            errorMonitor.onServerError(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<CourseDef> call, Throwable t) {
                if (errorMonitor != null)
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
            }
        };

        courseCall.enqueue(callback);
    }

    /**
     * Finds points in newCourse whose markerId equals the given one ignoring case and copies
     * active flag, centre, line ends, order, rounding and name onto each; returns true if at least
     * one matched. The marker id and the start and finish flags are not copied.
     */
    public boolean updateCoursePoint(CoursePoint point) {
        boolean updated = false;
        for (CoursePoint c : newCourse.getCoursePoints()) {
            if (c.getMarkerId().equalsIgnoreCase(point.getMarkerId())) {
                c.setActive(point.isActive());
                c.setCentreLat(point.getCentreLat());
                c.setCentreLong(point.getCentreLong());
                c.setStartLat(point.getStartLat());
                c.setStartLong(point.getStartLong());
                c.setEndLat(point.getEndLat());
                c.setEndLong(point.getEndLong());
                c.setCourseOrder(point.getCourseOrder());
                c.setDirectionOfRounding(point.getDirectionOfRounding());
                c.setName(point.getName());

                updated = true;
            }
        }

        return updated;
    }

    /**
     * Attaches newCourse and its id to parentRace and submits it. On success status becomes
     * RACE_CREATION_SUCCESSFUL and the returned results replace resultsLiveData; on any error or
     * failure status becomes RACE_CREATION_FAILED before the monitor is told.
     */
    public void finishRace () {
        parentRace.setCourseId(newCourse.getCourseId());
        parentRace.setCourse(newCourse);

        raceService.finishRace(parentRace).enqueue(new Callback<ArrayList<Results>>() {
            @Override
            public void onResponse(Call<ArrayList<Results>> call, Response<ArrayList<Results>> response) {
                if (response.code() == 200) {
                    status.setValue(RACE_CREATION_SUCCESSFUL);
                    resultsLiveData.setValue(response.body());
                } else {
                    status.setValue(RACE_CREATION_FAILED);
                    if (errorMonitor != null) {
                        if (response.code() >=400 && response.code() < 500)
                            errorMonitor.onUnauthorized(response.code(), response.message());
                        else
                            errorMonitor.onServerError(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Results>> call, Throwable t) {
                status.setValue(RACE_CREATION_FAILED);
                if (errorMonitor != null)
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Keeps the caller's list itself, so later changes to it are seen by addParentToRaces.
     */
    public void setChildRaces(ArrayList<Race> childRaces) {
        this.childRaces = childRaces;
    }

    /**
     * These getters return the same collections that createCourse refills, so callers see each
     * later reply's points.
     */
    public HashMap<String, CoursePoint> getCourseMarkerList() {
        return courseMarkerList;
    }

    public ArrayList<CoursePoint> getCourseStartPoint() {
        return courseStartPoint;
    }

    public ArrayList<CoursePoint> getCourseFinishPoint() {
        return courseFinishPoint;
    }

    public CourseDef getNewCourse() {
        return newCourse;
    }

    public void setNewCourse(CourseDef courseDef) {
        newCourse = courseDef;
    }

    /**
     * Returns status to INITIAL_STATE without touching races, course or results.
     */
    public void resetStatus() {status.setValue(INITIAL_STATE);}

    public void addErrorMonitor(ErrorMonitor monitor) { errorMonitor = monitor; }
}
