/*
 * Checks two view-model rules against the live websocket server: a view model registered on two
 * channels in turn only acts on messages from the last one, and it acts on none once its store is
 * cleared. Both the race and course view models come from one ViewModelProvider, so clearing the
 * store reaches both. The second test takes the network away and checks that a failed race-manager
 * request shows up on the error message LiveData.
 */
package com.alvivik.beatcreate.models;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.alvivik.beatcreate.data.MapMarker;
import com.alvivik.beatcreate.sockets.WebSocketClient;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Results;
import com.alvivik.beatlib.utils.Utilities;
import com.alvivik.testing.Await;
import com.alvivik.testing.Net;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What live course editing, race creation and live results rest on in the view models: one websocket each, and failures reported. */
@RunWith(RobolectricTestRunner.class)
public class RaceManagerViewModelTest {

    @Test
    public void onlyTheLastRegisteredSocketReceivesAndNoneOnceCleared() throws Exception {
        // The second channel is the first name plus "b", so both names are unique to this run and
        // no other test's messages reach them.
        String first = "RaceUpdates_" + UUID.randomUUID(), second = first + "b";
        ViewModelStore store = new ViewModelStore();
        ViewModelProvider provider = new ViewModelProvider(store, new ViewModelProvider.NewInstanceFactory());
        RaceManagerViewModel race = provider.get(RaceManagerViewModel.class);
        CourseManagerViewModel course = provider.get(CourseManagerViewModel.class);
        // The list is read once here and checked later, so the checks rely on the view model
        // adding results to this same list.
        ArrayList<Results> results = race.getResultsList().getValue();
        // Each view model registers the first channel and then the second, so the second is the
        // last registration and the one expected to receive.
        for (String channel : new String[]{first, second}) {
            race.registerWebsocket(channel);
            course.registerWebsocket(channel);
        }
        // A default MapMarker is serialised so the CourseMarker messages carry a payload that
        // parses.
        String marker = new ObjectMapper().writeValueAsString(new MapMarker());
        WebSocketClient sender = new WebSocketClient(new URI(Utilities.getWsUrl() + "ws"), first, false);
        sender.connect();
        try {
            Thread.sleep(500); // all registered before the messages go out
            sender.sendMsg(first, "ResultUpdate", "{}", "1");
            sender.sendMsg(first, "CourseMarker", marker, "1");
            sender.sendMsg(second, "ResultUpdate", "{}", "2");
            // Waits for the single result expected from the second channel before checking that
            // nothing more came.
            Await.until("the result", () -> results.size() > 0);
            // Gives any result or marker from the first channel time to arrive, so a wrongly
            // delivered message would be counted.
            settle();
            // Three messages went out but only the ResultUpdate on the second channel may land, so
            // the count is exactly one.
            assertEquals(1, results.size());
            assertTrue(course.getCourseMarkers().getValue().isEmpty());

            // Clearing the store calls onCleared on both view models, and after that neither may
            // react to the second channel.
            store.clear();
            // Message "3" on the channel that still received before the clear must now be dropped,
            // so the count stays at one and the markers stay empty.
            sender.sendMsg(second, "ResultUpdate", "{}", "3");
            sender.sendMsg(second, "CourseMarker", marker, "3");
            settle();
            assertEquals(1, results.size());
            assertTrue(course.getCourseMarkers().getValue().isEmpty());
        } finally {
            sender.close();
        }
    }

    @Test
    public void aFailedRequestIsReportedOnErrorMessage() {
        RaceManagerViewModel vm = new RaceManagerViewModel();
        // The request runs while the network is offline, so it fails instead of reaching the stub
        // server.
        Net.offline(() -> vm.getRaceManagers(new DbCriteria(-1)));
        // The failure is reported as text that starts with the 503 status code and a colon.
        assertTrue(vm.getErrorMessage().getValue().startsWith("503: "));
    }

    /** Time for any further message to arrive and be posted to the main looper. */
    private static void settle() throws InterruptedException {
        // Half a second for late websocket messages, then the main looper is drained so anything
        // they posted has run.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
