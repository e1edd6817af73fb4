/*
 * Checks that the websocket relay sends a course marker from one client to the other clients on
 * the same channel, with no echo to the sender. A third client on a different channel shares the
 * sender's queue, so a marker delivered to the sender or across channels fails the same final
 * check. The client helper builds each connection with a handler that only collects map markers.
 */
package com.alvivik.beatcreate.sockets;

import com.alvivik.beatcreate.data.MapMarker;
import com.alvivik.beatcreate.listeners.WebSocketRaceHandler;
import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.Results;
import com.alvivik.beatlib.utils.Utilities;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The WebSocket relay: a message sent by one client arrives at another client of the channel. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {

    @Test
    public void markerSentOnOneClientArrivesAtTheOtherOfTheSameChannel() throws Exception {
        // A random suffix keeps this channel apart from other runs on the shared server.
        String channel = "Course_" + UUID.randomUUID();
        // Each client's handler adds markers to its queue, and four slots is more than any of
        // these checks expects.
        BlockingQueue<MapMarker> atReceiver = new ArrayBlockingQueue<>(4);
        BlockingQueue<MapMarker> atSender = new ArrayBlockingQueue<>(4);
        WebSocketClient receiver = client(channel, atReceiver);
        WebSocketClient sender = client(channel, atSender);
        // Joins a channel named after the first plus "x" and writes into the sender's queue, so a
        // leak across channels shows up at the last assertion.
        WebSocketClient otherChannel = client(channel + "x", atSender);
        try {
            // The message is only relayed to clients already registered, so the test waits before
            // sending.
            Thread.sleep(500); // both registered before the message goes out
            MapMarker marker = new MapMarker();
            marker.setTitle("Windward");
            marker.setPosition(new LatLng(50.5, -1.25));
            // The marker is sent as JSON with the CourseMarker type, and the last argument is the
            // message key.
            sender.sendMsg(channel, "CourseMarker", new ObjectMapper().writeValueAsString(marker), "k1");

            // Waits up to ten seconds for the relay, then checks that the title and position
            // survive the JSON round trip.
            MapMarker got = atReceiver.poll(10, TimeUnit.SECONDS);
            assertNotNull(got);
            assertEquals("Windward", got.getTitle());
            assertEquals(new LatLng(50.5, -1.25), got.getPosition());
            // Neither the sender nor the other-channel client may get the marker, checked for half
            // a second.
            assertNull(atSender.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            receiver.close();
            sender.close();
            otherChannel.close();
        }
    }

    private static WebSocketClient client(String channel, BlockingQueue<MapMarker> markers) throws Exception {
        // Every client connects to the server's "ws" endpoint with true as its third argument.
        WebSocketClient client = new WebSocketClient(new URI(Utilities.getWsUrl() + "ws"), channel, true);
        // Only marker updates are collected, and the other callbacks do nothing.
        client.addWebSocketRaceHandler(new WebSocketRaceHandler() {
            @Override public void onResultUpdateReceived(Results results) { }
            @Override public void onConnectionGone() { }
            @Override public void onCourseCreateReceived(CourseDef courseDef) { }
            @Override public void onMapMarkerUpdateReceived(MapMarker mapMarker) { markers.add(mapMarker); }
        });
        client.connect();
        return client;
    }
}
