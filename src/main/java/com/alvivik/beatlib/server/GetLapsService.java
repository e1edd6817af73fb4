package com.alvivik.beatlib.server;

import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Lap;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit lap endpoint. It posts the criteria as the JSON body to "getLaps".
 */
public interface GetLapsService {
    @POST("getLaps")
    Call<ArrayList<Lap>> getLaps(@Body DbCriteria dbCriteria);
}
