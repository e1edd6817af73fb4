/*
 * Exercises UserDataModel against the stub server. Several lookups are issued together and settled
 * once, a user preference is added and saved, and boats are inserted and updated while the
 * boat-list LiveData is observed. Failures are split between the error LiveData and the added
 * ErrorMonitor. The boat test shows that modifyBoat edits the list object the LiveData holds: an
 * update swaps in the server's copy, and a boat made inactive leaves the list.
 */
package com.alvivik.beatlib.models;

import com.alvivik.beatlib.data.Boat;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.User;
import com.alvivik.beatlib.data.UserPreference;
import com.alvivik.testing.Net;
import com.alvivik.testing.Races;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.alvivik.beatlib.utils.Utilities.DB_INSERT;
import static com.alvivik.beatlib.utils.Utilities.DB_UPDATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** UserDataModel through the library's Retrofit code and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UserDataModelTest {

    @Test
    public void usersClubsEquipmentAndHandicaps() {
        UserDataModel model = new UserDataModel();
        // All five requests are queued before one Net.settle, which waits until OkHttp has none
        // running or queued, so their order of completion does not affect the assertions.
        model.getUsers(Races.where("userId", 4));
        model.getHomeClubList(Races.where("clubId", 2));
        model.getEquipment(new DbCriteria(-1));
        model.getHandicapBoats(Races.where("handicapSystemId", 2));
        model.getHandicapSystems(new DbCriteria(-1));
        Net.settle();
        User user = model.getUserListLiveData().getValue().get(0);
        assertEquals("David", user.getFirstName());
        assertEquals(List.of("Lakeside Yacht Club"), model.getClubListLiveData().getValue());
        assertEquals("Keelboat", model.getEquipmentLiveData().getValue().get(1).getEquipmentType());
        assertEquals("J/24", model.getHandicapBoatLiveData().getValue().get(0).getBoatClass());
        assertEquals("IRC", model.getHandicapSystemsLiveData().getValue().get(1).getName());

        UserPreference units = new UserPreference();
        units.setPrefKey("units");
        units.setPrefValue("knots");
        // The preference is added to the fetched user's own list; updateUser posts the saved user
        // to getUserLiveData, where getPreference finds the preference by its key.
        user.getPreferences().add(units);
        model.updateUser(user);
        Net.settle();
        assertEquals("knots", model.getUserLiveData().getValue().getPreference("units").getPrefValue());
    }

    @Test
    public void modifyBoatKeepsTheBoatListInStep() {
        UserDataModel model = new UserDataModel();
        int[] notified = {0};
        // The list is set before any modifyBoat call, and the observer counts every value the
        // LiveData delivers, including this initial one.
        model.getBoatListLiveData().setValue(new ArrayList<>());
        model.getBoatListLiveData().observeForever(list -> notified[0]++);
        model.modifyBoat(boat("A"), DB_INSERT);
        Net.settle();
        model.modifyBoat(boat("B"), DB_INSERT);
        Net.settle();
        // The same list object is kept and mutated later, which is why size checks on boats below
        // see later changes.
        ArrayList<Boat> boats = model.getBoatListLiveData().getValue();
        assertEquals(2, boats.size());
        assertTrue(boats.get(0).getBoatId() > 0);

        Boat a = boats.get(0);
        a.setSailNumber("999");
        model.modifyBoat(a, DB_UPDATE);
        Net.settle();
        assertEquals("999", boats.get(0).getSailNumber());
        // The updated boat is the server's copy put in a's place, not a itself, so callers holding
        // a see a different object.
        assertTrue(a != boats.get(0));
        Boat b = boats.get(1);
        b.setActive(false);
        model.modifyBoat(b, DB_UPDATE);
        Net.settle();
        // Updating b with active false removes it from the list in place, leaving one boat.
        assertEquals(1, boats.size());
        b.setActive(true);
        model.modifyBoat(b, DB_UPDATE);
        Net.settle();
        // Reactivating b does not put it back in the list; it is posted to getBoatLiveData
        // instead.
        assertEquals(1, boats.size());
        assertEquals(b.getBoatId(), model.getBoatLiveData().getValue().getBoatId());
        // Six notifications: one for the value set before observing, delivered when the observer
        // is added, then one for each of the five modifyBoat calls.
        assertEquals(6, notified[0]);
    }

    @Test
    public void errorsGoToErrorMsgOrTheMonitor() {
        UserDataModel model = new UserDataModel();
        Net.Monitor monitor = new Net.Monitor();
        model.addErrorMonitor(monitor);
        User nobody = new User();
        nobody.setUserId(999_999);
        model.updateUser(nobody);
        Boat none = boat("none");
        none.setBoatId(999_999);
        model.modifyBoat(none, DB_UPDATE);
        Net.settle();
        // Updating an unknown user and an unknown boat gives 404 Not Found in the error LiveData
        // and a single unauthorized entry at the monitor.
        assertEquals(404, model.getErrorLiveData().getValue().getCode());
        assertEquals("Not Found", model.getErrorLiveData().getValue().getMessage());
        Net.offline(() -> model.getUsers(new DbCriteria(-1)));
        // Of the two offline calls, the error LiveData holds 503 after getUsers, and the monitor
        // records one connection entry.
        assertEquals(503, model.getErrorLiveData().getValue().getCode());
        Net.offline(() -> model.getEquipment(new DbCriteria(-1)));
        assertEquals(List.of("unauthorized 404 Not Found", "connection 503"), monitor.calls);
    }

    private static Boat boat(String name) {
        Boat boat = new Boat();
        boat.setSailorId(4);
        // A random UUID makes each boat's type distinct across calls and runs.
        boat.setBoatType("Laser " + name + " " + UUID.randomUUID());
        boat.setSailNumber(name);
        boat.setHandicapDefId(1);
        boat.setHandicapSystem(1);
        return boat;
    }
}
