package com.alvivik.beatlib.server;

import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.racemanager.RaceManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit race manager endpoints used by BeatCreate. Each posts its argument as the JSON body.
 */
public interface GetBeatCreateService {
    @POST("createMultiEntryRace")
    Call<RaceManager> createMultiEntryRace(@Body RaceManager raceManager);

    @POST("getRaceManagers")
    Call<ArrayList<RaceManager>> getRaceManagers(@Body DbCriteria dbCriteria);
}
