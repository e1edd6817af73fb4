/*
 * Tests BaseConn's fetch, update and subscription-verification calls against the stub server. A
 * ServerHandler appends each response body, or each failure message prefixed with fetch or update,
 * to one list, and every test awaits that list's size because the calls complete asynchronously.
 * The first test also checks, through the stub's log file, that a cookie stored in Server's
 * CookieManager is sent. The others check the message each kind of failure produces.
 */
package com.alvivik.beatlib.server;

import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.TimedPosition;
import com.alvivik.beatlib.data.subscription.AndroidSession;
import com.alvivik.beatlib.listeners.server.ServerHandler;
import com.alvivik.beatlib.utils.Utilities;
import com.alvivik.testing.Await;
import com.alvivik.testing.Net;
import com.alvivik.testing.Races;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** BaseConn's HTTPS posts to the stub server, reported to a ServerHandler. */
@RunWith(RobolectricTestRunner.class)
public class BaseConnTest {
    private final List<String> got = new ArrayList<>();
    /**
     * Set by a test to make the handler throw, so that a response the handler cannot read is
     * reported as a fetch failure.
     */
    private boolean unreadable;
    private final BaseConn conn = new BaseConn();
    private final ObjectMapper json = new ObjectMapper();

    {
        conn.addDbHandler(new ServerHandler() {
            @Override public void serverResponseData(String data) throws IOException {
                if (unreadable) throw new IOException("unreadable");
                got.add(data);
            }
            @Override public void serverFetchFailed(String message) { got.add("fetch " + message); }
            @Override public void serverUpdateFailed(String message) { got.add("update " + message); }
        });
    }

    @Test
    public void fetchAndUpdateWithTheStoredCookiesAndAnUnpaidSubscription() throws Exception {
        String session = UUID.randomUUID().toString();
        // A random session id lets the log lines checked below be tied to this test's cookie.
        Server.getInstance().getCookieManager().put(URI.create(Utilities.getUrl()), Map.of("Set-Cookie", List.of("session=" + session)));
        try {
            conn.FetchData(Races.where("userId", 2), "getSailors");
            Await.until("the users", () -> got.size() == 1);
            TimedPosition position = new TimedPosition();
            position.setLat(50.8);
            conn.UpdateData(json.writeValueAsString(position), "addPosition");
            Await.until("the position", () -> got.size() == 2);
        } finally {
            // Server is a shared singleton, so the cookie is removed even when a wait fails,
            // before the later calls and tests run.
            Server.getInstance().getCookieManager().getCookieStore().removeAll();
        }
        AndroidSession subscription = new AndroidSession();
        subscription.setUserId(2);
        subscription.setPaid(true);
        // The request is sent marked paid, yet the answer read below for user 2 has isPaid false.
        conn.VerifySubscription(subscription, "verifySubscription");
        Await.until("the subscription", () -> got.size() == 3);

        assertEquals("Ben", json.readTree(got.get(0)).get(0).get("firstName").asText());
        // The stored position comes back with a positive id assigned on the server.
        assertTrue(json.readValue(got.get(1), TimedPosition.class).getId() > 0);
        AndroidSession answer = json.readValue(got.get(2), AndroidSession.class);
        assertEquals(2, answer.getUserId());
        assertFalse(answer.isPaid());
        // The stub logs each request with its path, status and cookie, which shows the session
        // cookie went with both the fetch and the update.
        String log = Files.readString(Path.of("target/stub/server.log"));
        assertTrue(log.contains("/getSailors -> 200 cookie session=" + session));
        assertTrue(log.contains("/addPosition -> 200 cookie session=" + session));
    }

    @Test
    public void failuresReachTheServerHandler() {
        // An unknown call name fails with the reason phrase Not Found, for a fetch and for an
        // update alike.
        conn.FetchData(new DbCriteria(-1), "noSuchCall");
        Await.until("the fetch", () -> got.size() == 1);
        conn.UpdateData("{}", "noSuchCall");
        Await.until("the update", () -> got.size() == 2);
        unreadable = true;
        // With unreadable set, the handler's IOException is reported through serverFetchFailed
        // with its own message.
        conn.FetchData(new DbCriteria(-1), "getEquipment");
        Await.until("the unreadable fetch", () -> got.size() == 3);
        // Offline, BaseConn reports fixed messages: fetch and verification give General Fetch
        // Error, and update gives General Update error. A verification failure is reported as a
        // fetch failure.
        Net.offline(() -> {
            conn.FetchData(new DbCriteria(-1), "getEquipment");
            Await.until("the fetch", () -> got.size() == 4);
            conn.UpdateData("{}", "addPosition");
            Await.until("the update", () -> got.size() == 5);
            conn.VerifySubscription(new AndroidSession(), "verifySubscription");
            Await.until("the verification", () -> got.size() == 6);
        });
        assertEquals(List.of("fetch Not Found", "update Not Found", "fetch unreadable", "fetch General Fetch Error",
                "update General Update error", "fetch General Fetch Error"), got);
    }

    @Test
    public void aVerificationFailingWithNoReasonPhraseIsReportedWithItsCode() {
        // When the failing response carries no reason phrase, the message is HTTP followed by the
        // status code, here 503.
        conn.VerifySubscription(new AndroidSession(), "noReasonPhrase");
        Await.until("the verification", () -> got.size() == 1);
        assertEquals(List.of("fetch HTTP 503"), got);
    }
}
