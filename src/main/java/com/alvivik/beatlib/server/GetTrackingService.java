package com.alvivik.beatlib.server;

import com.alvivik.beatlib.data.SpeedAndCourse;
import com.alvivik.beatlib.data.TimedPosition;
import com.alvivik.beatlib.data.UpdateEquipRequest;
import com.alvivik.beatlib.data.weather.Weather;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit tracking endpoints: positions, speed and course, equipment updates, and the weather at
 * a position.
 */
public interface GetTrackingService {
    @POST("addPosition")
    Call<TimedPosition> addPosition(@Body TimedPosition timedPosition);

    @POST("addSpeedAndCourse")
    Call<SpeedAndCourse> addSpeedAndCourse(@Body SpeedAndCourse speedAndCourse);

    @POST("addBatchPositions")
    Call<ArrayList<TimedPosition>> addBatchPositions(@Body ArrayList<TimedPosition> positionList);

    @POST("addBatchSpeedAndCourse")
    Call<ArrayList<SpeedAndCourse>> addBatchSpeedAndCourse(@Body ArrayList<SpeedAndCourse> speedAndCourseList);

    @POST("updateEquipmentAndResult")
    Call<UpdateEquipRequest> updateEquipmentAndResult(@Body UpdateEquipRequest updateEquipRequest);

    /**
     * A GET to the full URL given, not to a path under the base URL; the map entries become the
     * query parameters.
     */
    @GET
    Call<Weather> getWeatherAt(@Url String url, @QueryMap Map<String, String> params);
}
