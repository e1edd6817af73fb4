/*
 * Declares Retrofit calls for races, results, routes and sprints. Each method posts its single
 * @Body argument to the named path relative to the Retrofit base URL and returns an unstarted
 * Call, which the caller runs with execute or enqueue. Queries take a DbCriteria, and updates take
 * Race objects.
 */
package com.alvivik.beatlib.server;

import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Race;
import com.alvivik.beatlib.data.Results;
import com.alvivik.beatlib.data.ResultsWrapper;
import com.alvivik.beatlib.data.RouteOverview;
import com.alvivik.beatlib.data.SprintDef;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GetRaceService {
    @POST("getRaces")
    Call<ArrayList<Race>> getRaces(@Body DbCriteria dbCriteria);

    @POST("getRacesWithResults")
    Call<ArrayList<Race>> getRacesWithResults(@Body DbCriteria dbCriteria);


    @POST("getPossibleRaceCompetitors")
    Call<ArrayList<Race>> getPossibleRaceCompetitors(@Body DbCriteria dbCriteria);

    @POST("getResults")
    Call<ArrayList<Results>> getResults(@Body DbCriteria dbCriteria);

    @POST("getResultsMinusLaps")
    Call<ArrayList<Results>> getResultsMinusLaps(@Body DbCriteria dbCriteria);

    @POST("getMineAndFriendsResults")
    Call<ArrayList<Results>> getMineAndFriendsResults(@Body DbCriteria dbCriteria);

    /**
     * The path is getRoute, not the method name, and the reply is a single RouteOverview rather
     * than a list.
     */
    @POST("getRoute")
    Call<RouteOverview> getRouteOverview(@Body DbCriteria dbCriteria);

    @POST("getSprints")
    Call<ArrayList<SprintDef>> getSprints(@Body DbCriteria dbCriteria);

    @POST("updateRace")
    Call<Race> updateRace(@Body Race race);

    /**
     * Sends the whole list in one request and reads back a list of races.
     */
    @POST("updateRaceParents")
    Call<ArrayList<Race>> updateRaceParents(@Body ArrayList<Race> raceList);

    /**
     * Posts to createRace, and the reply is read back as a single Race.
     */
    @POST("createRace")
    Call<Race> addRace(@Body Race race);

    /**
     * Call<Void> means the reply body is ignored; only the call's success or failure carries
     * information.
     */
    @POST("deleteDiscardedAttempt")
    Call<Void> deleteDiscardedAttempt(@Body DbCriteria dbCriteria);

    /**
     * Takes a Race rather than a DbCriteria and returns one wrapper object, not a list.
     */
    @POST("checkForLapsCompleted")
    Call<ResultsWrapper> checkForLapsCompleted(@Body Race race);

    @POST("finishRace")
    Call<ArrayList<Results>> finishRace(@Body Race race);


}
