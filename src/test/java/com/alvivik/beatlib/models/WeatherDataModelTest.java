/*
 * Checks WeatherDataModel's error reporting. A valid position adds nothing to the monitor, and a
 * latitude of 91, outside the ±90 range, is reported as unauthorized 400 Bad Request. An offline
 * request is reported as a connection failure with code 503.
 */
package com.alvivik.beatlib.models;

import com.alvivik.testing.Net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** WeatherDataModel against the stub server's weather stand-in: an answer is taken silently, failures go to the monitor. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDataModelTest {

    @Test
    public void weatherAtAPositionAndItsFailures() {
        WeatherDataModel model = new WeatherDataModel();
        Net.Monitor monitor = new Net.Monitor();
        model.addErrorMonitor(monitor);
        model.getWeatherAt(50.8, -1.3);
        Net.settle();
        assertEquals(List.of(), monitor.calls);
        model.getWeatherAt(91, 0);
        Net.settle();
        Net.offline(() -> model.getWeatherAt(50.8, -1.3));
        assertEquals(List.of("unauthorized 400 Bad Request", "connection 503"), monitor.calls);
    }
}
