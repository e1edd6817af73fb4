/*
 * Fetches races and race results through the race service and publishes each reply as LiveData,
 * with an optional ErrorMonitor for failures. getRaces and getRacesWithResults both write
 * raceLiveData, so whichever reply arrives last is what observers see. Results go to a separate
 * LiveData, and currentRace is only held in memory for callers. Errors follow one rule in every
 * callback: 400 to 499 go to onUnauthorized, other non-200 codes to onServerError, and transport
 * failures to onConnectionFailure with code 503; with no monitor set they are not reported.
 */
package com.alvivik.beatlib.models;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Race;
import com.alvivik.beatlib.data.Results;
import com.alvivik.beatlib.server.ErrorMonitor;
import com.alvivik.beatlib.server.GetRaceService;
import com.alvivik.beatlib.server.NetworkingInstance;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RaceDataModel extends ViewModel {
    private GetRaceService raceService = NetworkingInstance.getNetworkInstance().create(GetRaceService.class);
    private final MutableLiveData<ArrayList<Race>> raceLiveData = new MutableLiveData<>();
    /**
     * Set and read only through setCurrentRace and getCurrentRace; no request here uses it.
     */
    private Race currentRace;
    private final MutableLiveData<ArrayList<Results>> raceResultsLiveData = new MutableLiveData<>();
    /**
     * Null until addErrorMonitor is called.
     */
    private ErrorMonitor errorMonitor = null;

    public RaceDataModel() {}

    /**
     * Sends the caller's criteria as given; a 200 reply replaces the whole race list, and error
     * codes leave the previous list in place.
     */
    public void getRaces(DbCriteria criteria) {
        raceService.getRaces(criteria).enqueue(new Callback<ArrayList<Race>>() {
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
     * Same flow as getRaces but calls the service's getRacesWithResults; it writes the same
     * raceLiveData, so overlapping calls overwrite each other.
     */
    public void getRacesWithResults(DbCriteria criteria) {
        raceService.getRacesWithResults(criteria).enqueue(new Callback<ArrayList<Race>>() {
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
     * A 200 reply replaces raceResultsLiveData; error codes and failures leave the previous
     * results in place.
     */
    public void getResults(DbCriteria criteria) {
        raceService.getResults(criteria).enqueue(new Callback<ArrayList<Results>>() {
            @Override
            public void onResponse(Call<ArrayList<Results>> call, Response<ArrayList<Results>> response) {
                if (response.code() == 200) {
                    raceResultsLiveData.setValue(response.body());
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
            public void onFailure(Call<ArrayList<Results>> call, Throwable t) {
                if (errorMonitor != null)
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
            }
        });
    }

    public void addErrorMonitor(ErrorMonitor monitor) { errorMonitor = monitor; }

    /**
     * Returns MutableLiveData, so callers can also set the race list directly.
     */
    public MutableLiveData<ArrayList<Race>> getRaceLiveData() { return raceLiveData; }

    public Race getCurrentRace() { return currentRace; }

    public void setCurrentRace (Race race) { currentRace = race; }

    public MutableLiveData<ArrayList<Results>> getResultLiveData() {
        return raceResultsLiveData;
    }
}
