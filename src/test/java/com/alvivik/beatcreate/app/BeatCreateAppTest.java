/*
 * Runs under Robolectric so BeatCreateApp's shared-preference storage works in a local JVM test.
 * The single test checks the empty state before writing, so it needs to start with nothing stored.
 */
package com.alvivik.beatcreate.app;

import com.alvivik.beatlib.data.Club;
import com.alvivik.beatlib.data.Login;
import com.alvivik.beatlib.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** BeatCreateApp's stored login and user, and the current user's id and type with and without one. */
@RunWith(RobolectricTestRunner.class)
public class BeatCreateAppTest {

    @Test
    public void storedLoginAndUserAndTheDefaultsWithoutThem() {
        assertNull(BeatCreateApp.readLoginFromSharedPref());
        assertNull(BeatCreateApp.readUserFromSharedPref());
        // With nothing stored, the id falls back to -1 and the type to 1, USER_USER.
        assertEquals(-1, BeatCreateApp.getCurrentUserId());
        assertEquals(1, BeatCreateApp.getCurrentUserType());

        Login login = new Login();
        login.setEmail("ben@sailtrack.example");
        login.setToken("token");
        BeatCreateApp.writeLoginToSharedPref(login);
        User user = new User();
        user.setUserId(2);
        user.setUserType(2);
        user.setHomeClubId(2);
        Club club = new Club();
        club.setClubId(2);
        club.setClubName("Lakeside Yacht Club");
        // The club goes into the list that User creates, which starts empty rather than null.
        user.getClubList().add(club);
        BeatCreateApp.writeUserToSharedPref(user);

        assertEquals("token", BeatCreateApp.readLoginFromSharedPref().getToken());
        // Passes only if clubList and homeClubId survive the stored round trip, because
        // getHomeClubFromList matches clubId 2 against homeClubId 2.
        assertEquals("Lakeside Yacht Club", BeatCreateApp.readUserFromSharedPref().getHomeClubFromList().getClubName());
        assertEquals(2, BeatCreateApp.getCurrentUserId());
        assertEquals(2, BeatCreateApp.getCurrentUserType());
    }
}
