/*
 * Requests the current weather for a coordinate from the OpenWeatherMap current-weather endpoint
 * through GetWeatherService. getWeatherAt builds the query map and enqueues one asynchronous call.
 * Its callback reports non-OK replies and transport failures to the ErrorMonitor set with
 * addErrorMonitor.
 */
package com.alvivik.beatlib.models;

import androidx.lifecycle.ViewModel;

import com.alvivik.beatlib.data.weather.Weather;
import com.alvivik.beatlib.server.ErrorMonitor;
import com.alvivik.beatlib.server.GetWeatherService;
import com.alvivik.beatlib.server.NetworkingInstance;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeatherDataModel extends ViewModel {
    private GetWeatherService weatherService ;
    private final String APIKey = "YOUR_OPENWEATHERMAP_API_KEY";
    private ErrorMonitor errorMonitor = null;

    public WeatherDataModel() {
        weatherService = NetworkingInstance.getNetworkInstance().create(GetWeatherService.class);
    }

    public void getWeatherAt(double lat, double lon) {
        Map<String, String> map = new HashMap<>();
        map.put("appid", APIKey);
        // Coordinates become text through Java's default double formatting; for example, 51.5
        // becomes "51.5".
        map.put("lat",lat + "");
        map.put("lon", lon + "");
        String weatherUrl = "https://api.openweathermap.org/data/2.5/weather";

        Call<Weather> call = weatherService.getWeatherAt(weatherUrl,map);
        call.enqueue(new Callback<Weather>() {
            @Override
            public void onResponse(Call<Weather> call, Response<Weather> response) {
                // Any code other than 200 is reported: 400 to 499 as unauthorized, everything else
                // as a server error. With no monitor set, nothing happens.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    if (errorMonitor != null) {
                        if (response.code() >= 400 && response.code() < 500) {
                            errorMonitor.onUnauthorized(response.code(), response.message());
                        } else {
                            errorMonitor.onServerError(response.code(), response.message());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Weather> call, Throwable t) {
                if (errorMonitor != null) {
                    // A failure with no reply is reported as code 503 with the exception's
                    // localized message.
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Keeps a single monitor; a later call replaces the earlier one.
     */
    public void addErrorMonitor(ErrorMonitor monitor) { errorMonitor = monitor; }
}
