/*
 * Sends race-tracking data, race lifecycle requests and weather lookups to a backend through
 * Retrofit, and exposes each result as a MutableLiveData that UI code observes. Each public action
 * method enqueues one asynchronous call on one of the two service proxies built in the
 * constructor. On a 200 response the callback writes the body into the matching LiveData;
 * otherwise it reports to the optional ErrorMonitor. Callbacks read the monitor field only when
 * they run, so addErrorMonitor should be called before the calls whose errors must be reported.
 */
package com.alvivik.beatlib.models;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Race;
import com.alvivik.beatlib.data.Results;
import com.alvivik.beatlib.data.ResultsWrapper;
import com.alvivik.beatlib.data.RouteOverview;
import com.alvivik.beatlib.data.SpeedAndCourse;
import com.alvivik.beatlib.data.TimedPosition;
import com.alvivik.beatlib.data.UpdateEquipRequest;
import com.alvivik.beatlib.data.weather.Weather;
import com.alvivik.beatlib.server.ErrorMonitor;
import com.alvivik.beatlib.server.GetRaceService;
import com.alvivik.beatlib.server.GetTrackingService;
import com.alvivik.beatlib.server.NetworkingInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * As a ViewModel it outlives configuration changes, so callbacks still in flight write to the same
 * LiveData holders that a recreated screen observes again.
 */
public class TrackingDataModel extends ViewModel {
    /**
     * Retrofit proxy for the position, speed, equipment and weather endpoints; it is created once
     * in the constructor and reused for every call.
     */
    private GetTrackingService trackingService;

    /**
     * Starts null, and every error branch checks it first, so errors that arrive before
     * addErrorMonitor is called are dropped without being reported.
     */
    private ErrorMonitor errorMonitor = null;

    /**
     * Retrofit proxy for the race lifecycle endpoints: create, finish, lap check, delete attempt
     * and route overview.
     */
    private GetRaceService raceService;
    /**
     * Sent as the appid query parameter on each weather request built in getWeatherAt.
     */
    private final String APIKey = "YOUR_OPENWEATHERMAP_API_KEY";

    /**
     * Becomes true only when postPositions was called with finalUpdate true and the batch got a
     * 200 reply; nothing in this class sets it back to false.
     */
    private final MutableLiveData<Boolean> readyToGenerateResults;

    private final MutableLiveData<ArrayList<TimedPosition>>  positionLiveData;
    private final MutableLiveData<ArrayList<SpeedAndCourse>> speedLiveData;
    private final MutableLiveData<ArrayList<Results>> resultsLiveData;
    private final MutableLiveData<ResultsWrapper> completedLapsLiveData;
    /**
     * Holds one of the status constants below, but the constructor leaves it empty, so getValue
     * returns null until finishRace or deleteDiscardedAttempt writes a value.
     */
    private final MutableLiveData<Integer> statusLiveData;
    private final MutableLiveData<Race> raceLiveData;
    private final MutableLiveData<RouteOverview> routeOverviewLiveData;
    private final MutableLiveData<Weather> weatherLiveData;
    private final MutableLiveData<UpdateEquipRequest> updatedEquipmentLiveResults;

    /**
     * Values written to statusLiveData: COURSE_COMPLETED after finishRace succeeds, and
     * COURSE_FAILED on the finishRace and deleteDiscardedAttempt error paths that run while a
     * monitor is attached; this class never writes INITIAL_STATUS.
     */
    public static final int INITIAL_STATUS   = 0;
    public static final int COURSE_COMPLETED = 1;
    public static final int COURSE_FAILED    = 2;


    /**
     * Builds both proxies from the shared NetworkingInstance Retrofit object and creates every
     * LiveData with no value, so observers receive nothing until a call completes.
     */
    public TrackingDataModel () {
        trackingService = NetworkingInstance.getNetworkInstance().create(GetTrackingService.class);
        raceService = NetworkingInstance.getNetworkInstance().create(GetRaceService.class);
        readyToGenerateResults = new MutableLiveData<>();
        positionLiveData = new MutableLiveData<>();
        speedLiveData = new MutableLiveData<>();
        resultsLiveData = new MutableLiveData<>();
        completedLapsLiveData = new MutableLiveData<>();
        statusLiveData = new MutableLiveData<>();
        raceLiveData = new MutableLiveData<>();
        routeOverviewLiveData = new MutableLiveData<>();
        weatherLiveData = new MutableLiveData<>();
        updatedEquipmentLiveResults = new MutableLiveData<>();
    }


    /**
     * Uploads one position and ignores the outcome: both callback bodies are empty, so no LiveData
     * or monitor is touched whether the call succeeds or fails.
     */
    public void postPosition(TimedPosition position) {
        trackingService.addPosition(position)
                .enqueue(new Callback<TimedPosition>() {
                    @Override
                    public void onResponse(Call<TimedPosition> call, Response<TimedPosition> response) {
                    }

                    @Override
                    public void onFailure(Call<TimedPosition> call, Throwable t) {
                    }
                });
    }

    /**
     * Single-sample form of the list overload further down; its outcome is ignored in the same way
     * as in postPosition.
     */
    public void postSpeedAndCourse(SpeedAndCourse speedAndCourse) {
        trackingService.addSpeedAndCourse(speedAndCourse)
                .enqueue(new Callback<SpeedAndCourse>() {
                    @Override
                    public void onResponse(Call<SpeedAndCourse> call, Response<SpeedAndCourse> response) {
                    }

                    @Override
                    public void onFailure(Call<SpeedAndCourse> call, Throwable t) {
                    }
                });
    }

    /**
     * Uploads a batch of positions and publishes the list from the server's reply to
     * positionLiveData. Pass finalUpdate true for the last batch of a session; only then, and only
     * on a 200 reply, does readyToGenerateResults become true.
     */
    public void postPositions(ArrayList<TimedPosition> positionArrayList, final boolean finalUpdate) {
        trackingService.addBatchPositions(positionArrayList)
                .enqueue(new Callback<ArrayList<TimedPosition>>() {
                    @Override
                    public void onResponse(Call<ArrayList<TimedPosition>> call, Response<ArrayList<TimedPosition>> response) {
                        // Only exactly 200 counts as success, so a 201 or 204 takes the error
                        // branch. There, codes 400 to 499 go to onUnauthorized with a fixed first
                        // argument, and anything else, such as 500, goes to onServerError with the
                        // real code.
                        if (response.code() == 200) {
                            // setValue must run on the main thread; Retrofit on Android delivers
                            // enqueue callbacks there by default, which is why postValue is not
                            // needed.
                            getPositionLiveData().setValue(response.body());
                            if (finalUpdate) {
                                // Set after positionLiveData, so an observer of this flag already
                                // sees the final batch in positionLiveData.
                                readyToGenerateResults.setValue(true);
                            }
                        } else if (errorMonitor != null) {
                            if (response.code() >= 400 && response.code() < 500) {
                                errorMonitor.onUnauthorized(2, response.message());
                            } else {
                                errorMonitor.onServerError(response.code(), response.message());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<TimedPosition>> call, Throwable t) {
                        // Transport failures such as timeouts or a lost connection arrive here
                        // instead of onResponse. They are reported with the fixed code 503 and the
                        // throwable's message, and positionLiveData keeps its previous value.
                        if (errorMonitor != null) {
                            errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * List overload of postSpeedAndCourse. Unlike the single-sample form, it publishes the
     * server's reply to speedLiveData and reports errors, but it takes no final-batch flag.
     */
    public void postSpeedAndCourse(ArrayList<SpeedAndCourse> speedAndCourseArrayList) {
        trackingService.addBatchSpeedAndCourse(speedAndCourseArrayList)
                .enqueue(new Callback<ArrayList<SpeedAndCourse>>() {
                    @Override
                    public void onResponse(Call<ArrayList<SpeedAndCourse>> call, Response<ArrayList<SpeedAndCourse>> response) {
                        if (response.code() == 200) {
                            getSpeedLiveData().setValue(response.body());
                        } else if (errorMonitor != null) {
                            if (response.code() >= 400 && response.code() < 500) {
                                errorMonitor.onUnauthorized(2, response.message());
                            } else {
                                errorMonitor.onServerError(response.code(), response.message());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<SpeedAndCourse>> call, Throwable t) {
                        if (errorMonitor != null) {
                            errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Tells the server the race is finished and receives the computed Results list. On 200 the
     * results are set before the status becomes COURSE_COMPLETED, so an observer that reacts to
     * the status can already read the filled resultsLiveData.
     */
    public void finishRace(Race race) {
        raceService.finishRace(race)
                .enqueue(new Callback<ArrayList<Results>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Results>> call, Response<ArrayList<Results>> response) {
                        if (response.code() == 200) {
                            getResultsLiveData().setValue(response.body());
                            getStatusLiveData().setValue(COURSE_COMPLETED);
                        } else if (errorMonitor != null) {
                            // The status changes before the monitor is called, so status observers
                            // run before the monitor's handler.
                            getStatusLiveData().setValue(COURSE_FAILED);
                            if (response.code() >= 400 && response.code() < 500) {
                                errorMonitor.onUnauthorized(1, response.message());
                            } else {
                                errorMonitor.onServerError(response.code(), response.message());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Results>> call, Throwable t) {
                        if (errorMonitor != null) {
                            // Marks the course failed on a transport error too, so status
                            // observers see the same outcome as for a non-200 reply.
                            getStatusLiveData().setValue(COURSE_FAILED);
                            errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Asks the server which laps of the race are complete and publishes the wrapper on 200.
     * Non-200 replies and transport failures leave completedLapsLiveData unchanged and reach no
     * monitor.
     */
    public void checkForLapsCompleted(Race race) {
        raceService.checkForLapsCompleted(race)
                .enqueue(new Callback<ResultsWrapper>() {
                    @Override
                    public void onResponse(Call<ResultsWrapper> call, Response<ResultsWrapper> response) {
                        if (response.code() == 200) {
                            getCompletedLapsLiveData().setValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultsWrapper> call, Throwable t) {
                    }
                });
    }

    /**
     * Asks the server to delete the attempt chosen by dbCriteria. The body is Void, so success
     * publishes nothing; only failures have an effect, setting COURSE_FAILED and passing the real
     * status code, such as 404, to onUnauthorized.
     */
    public void deleteDiscardedAttempt(DbCriteria dbCriteria) {
        raceService.deleteDiscardedAttempt(dbCriteria)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Every code other than 200, including 204 No Content, is handled as a
                        // failure here.
                        if (response.code() != 200) {
                            if (errorMonitor != null) {
                                getStatusLiveData().setValue(COURSE_FAILED);
                                if (response.code() >= 400 && response.code() < 500) {
                                    errorMonitor.onUnauthorized(response.code(), response.message());
                                } else {
                                    errorMonitor.onServerError(response.code(), response.message());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if (errorMonitor != null) {
                            getStatusLiveData().setValue(COURSE_FAILED);
                            errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                        }
                    }
                });
    }


    /**
     * Sends a new race to the server and publishes the Race from the 200 reply to raceLiveData;
     * 4xx replies reach onUnauthorized with a fixed first argument, as in the batch uploads.
     */
    public void createRace (Race race) {
        raceService.addRace(race)
                .enqueue(new Callback<Race>() {
                    @Override
                    public void onResponse(Call<Race> call, Response<Race> response) {
                        if (response.code() == 200) {
                            getRaceLiveData().setValue(response.body());
                        } else if(errorMonitor != null) {
                            if (response.code() >= 400 && response.code() < 500) {
                                errorMonitor.onUnauthorized(0, response.message());
                            } else {
                                errorMonitor.onServerError(response.code(), response.message());
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<Race> call, Throwable t) {
                        if(errorMonitor != null) {
                          errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Fetches current weather for a coordinate by giving trackingService the full endpoint URL and
     * a query map. The coordinates become text by string concatenation: latitude 45.5 and
     * longitude -73.25 give "45.5" and "-73.25", so the query carries lat=45.5 and lon=-73.25
     * along with appid.
     */
    public void getWeatherAt (double latitude, double longitude) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", APIKey);
        params.put("lat", latitude + "");
        params.put("lon", longitude + "");
        trackingService.getWeatherAt("https://api.openweathermap.org/data/2.5/weather", params)
                .enqueue(new Callback<Weather>() {
                    @Override
                    public void onResponse(Call<Weather> call, Response<Weather> response) {
                        // A reply is published whole to weatherLiveData on 200. Other codes reach
                        // the monitor with their real value, for example 401 to onUnauthorized and
                        // 500 to onServerError.
                        if (response.code() == 200) {
                            getWeatherLiveData().setValue(response.body());
                        } else if(errorMonitor!= null) {
                            if (response.code() >= 400 && response.code() < 500) {
                                errorMonitor.onUnauthorized(response.code(), response.message());
                            } else {
                                errorMonitor.onServerError(response.code(), response.message());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Weather> call, Throwable t) {
                        if(errorMonitor != null) {
                            errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                        }

                    }
                });
    }

    /**
     * Sends the updated equipment and result and publishes the request echoed in the 200 reply.
     * Errors pass the real status code to the monitor, as in deleteDiscardedAttempt and
     * getRouteOverview.
     */
    public void updateEquipmentAndResults(UpdateEquipRequest updateEquipRequest) {
        trackingService.updateEquipmentAndResult(updateEquipRequest)
                .enqueue(new Callback<UpdateEquipRequest>() {
                    @Override
                    public void onResponse(Call<UpdateEquipRequest> call, Response<UpdateEquipRequest> response) {
                        if (response.code() == 200) {
                            getUpdatedEquipmentLiveResults().setValue(response.body());
                        } else if(errorMonitor!= null) {
                            if (response.code() >= 400 && response.code() < 500) {
                                errorMonitor.onUnauthorized(response.code(), response.message());
                            } else {
                                errorMonitor.onServerError(response.code(), response.message());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateEquipRequest> call, Throwable t) {
                        if(errorMonitor != null) {
                            errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Fetches the route overview for dbCriteria. It writes the field directly rather than through
     * its getter, which returns the same object, so the effect is the same.
     */
    public void getRouteOverview(DbCriteria dbCriteria) {
        raceService.getRouteOverview(dbCriteria)
                .enqueue(new Callback<RouteOverview>() {
                    @Override
                    public void onResponse(Call<RouteOverview> call, Response<RouteOverview> response) {
                        if (response.code() == 200) {
                            routeOverviewLiveData.setValue(response.body());
                        } else if (errorMonitor != null) {
                            if (response.code() >= 400 && response.code() < 500) {
                                errorMonitor.onUnauthorized(response.code(), response.message());
                            } else {
                                errorMonitor.onServerError(response.code(), response.message());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RouteOverview> call, Throwable t) {
                        if (errorMonitor != null) {
                            errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                        }
                    }
                });
    }


    /**
     * Keeps a single monitor and replaces any previous one. Calls already in flight report to
     * whichever monitor is set when they complete, because the callbacks read the field at that
     * moment.
     */
    public void addErrorMonitor(ErrorMonitor errorMonitor) {
        this.errorMonitor = errorMonitor;
    }


    /**
     * Each getter returns the mutable holder itself, so callers can set values as well as observe
     * them, and a later callback from this class may overwrite such a value.
     */
    public MutableLiveData<ArrayList<TimedPosition>> getPositionLiveData() {
        return positionLiveData;
    }

    public MutableLiveData<ArrayList<SpeedAndCourse>> getSpeedLiveData() {
        return speedLiveData;
    }

    public MutableLiveData<ArrayList<Results>> getResultsLiveData() {
        return resultsLiveData;
    }

    public MutableLiveData<Integer> getStatusLiveData() {
        return statusLiveData;
    }

    public MutableLiveData<Race> getRaceLiveData() { return raceLiveData; }

    public MutableLiveData<RouteOverview> getRouteOverviewLiveData() {return routeOverviewLiveData;}

    public MutableLiveData<Weather> getWeatherLiveData() { return weatherLiveData; }

    /**
     * getValue returns null until a final batch succeeds and true afterwards; this class never
     * sets it to false.
     */
    public MutableLiveData<Boolean> getReadyToGenerateResults() {
        return readyToGenerateResults;
    }

    /**
     * Filled only by checkForLapsCompleted; it keeps its last value when a later check fails.
     */
    public MutableLiveData<ResultsWrapper> getCompletedLapsLiveData() {
        return completedLapsLiveData;
    }

    /**
     * Filled only by updateEquipmentAndResults on a 200 reply.
     */
    public MutableLiveData<UpdateEquipRequest> getUpdatedEquipmentLiveResults() {
        return updatedEquipmentLiveResults;
    }
}
