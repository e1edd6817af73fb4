package com.alvivik.beatlib.server;

import com.alvivik.beatlib.data.weather.Weather;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit weather lookup.
 */
public interface GetWeatherService {
    /**
     * A GET to the full URL given, not to a path under the base URL; the map entries become the
     * query parameters.
     */
    @GET
    Call<Weather> getWeatherAt(@Url String url, @QueryMap Map<String, String> params);
}
