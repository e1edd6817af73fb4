/*
 * Checks FriendsDataModel's request, accept and list calls against the server, and how each
 * failure reaches the error LiveData as a code and a message. The third test swaps the model's
 * private friendsService for one aimed at a local HttpServer, using reflection, so that chosen
 * response bodies can be served. The request helper builds the criteria for a request from one
 * user id to another.
 */
package com.alvivik.beatlib.models;

import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Friend;
import com.alvivik.beatlib.server.GetFriendsService;
import com.alvivik.beatlib.server.NetworkingInstance;
import com.alvivik.testing.Net;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** FriendsDataModel through the library's Retrofit code and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsDataModelTest {

    @Test
    public void requestAcceptAndListFriends() {
        FriendsDataModel model = new FriendsDataModel();
        // User 3 asks user 4, and the answer is published as the updated friend with status
        // Requested.
        model.requestAppFriend(request(3, 4));
        Net.settle();
        Friend requested = model.getUpdatedFriend().getValue();
        assertEquals(4, requested.getFriendId());
        assertEquals("Requested", requested.getStatus());
        model.acceptFriendRequest(requested);
        Net.settle();
        assertEquals("Accepted", model.getUpdatedFriend().getValue().getStatus());
        // The list built for 4 must include friend 3 with status Accepted.
        model.getFriends(new DbCriteria(4));
        Net.settle();
        assertTrue(model.getFriendsLiveData().getValue().stream()
                .anyMatch(f -> f.getFriendId() == 3 && "Accepted".equals(f.getStatus())));
    }

    @Test
    public void errorsBecomeErrorMsgs() {
        FriendsDataModel model = new FriendsDataModel();
        // An unknown target id makes the server answer 404 Not Found.
        model.requestAppFriend(request(3, 999_999));
        Net.settle();
        assertEquals(404, model.getErrorLiveData().getValue().getCode());
        assertEquals("Not Found", model.getErrorLiveData().getValue().getMessage());
        // The error is cleared so that the next check can only pass on a new error.
        model.getErrorLiveData().setValue(null);
        // Accepting a Friend with no fields set also gives a 404.
        model.acceptFriendRequest(new Friend());
        Net.settle();
        assertEquals(404, model.getErrorLiveData().getValue().getCode());
        Net.offline(() -> model.getFriends(new DbCriteria(3)));
        assertEquals(503, model.getErrorLiveData().getValue().getCode());
    }

    @Test
    public void aRequestAnsweredWithNoFriendIsAnError() throws Exception {
        // The bodies are served in turn, an empty array and then null; each request removes one,
        // so exactly two answers exist, one for each loop pass.
        List<String> answers = new ArrayList<>(List.of("[]", "null"));
        // Port 0 lets the system choose a free port, which is read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answers.remove(0).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            FriendsDataModel model = new FriendsDataModel();
            // The private field is set by reflection to a service built from the library's network
            // instance but aimed at this local server.
            Field service = FriendsDataModel.class.getDeclaredField("friendsService");
            service.setAccessible(true);
            service.set(model, NetworkingInstance.getNetworkInstance().newBuilder()
                    .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/").build().create(GetFriendsService.class));
            // Both bodies arrive with HTTP 200, yet each must come out as an error with code 200
            // and must leave no updated friend.
            for (int i = 0; i < 2; i++) {
                model.getErrorLiveData().setValue(null);
                model.requestAppFriend(request(3, 4));
                Net.settle();
                assertEquals(200, model.getErrorLiveData().getValue().getCode());
            }
            assertNull(model.getUpdatedFriend().getValue());
        } finally {
            server.stop(0);
        }
    }

    private static DbCriteria request(int from, int to) {
        DbCriteria criteria = new DbCriteria(from);
        // The target id goes in as text in a friendId equality criterion.
        criteria.getCriteriaList().add(new Criteria("friendId", "=", "" + to));
        return criteria;
    }
}
