package com.alvivik.beatlib.models;

import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Friend;
import com.alvivik.testing.Net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** L6 through the library's Retrofit code and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsDataModelTest {

    @Test
    public void requestAcceptAndListFriends() {
        FriendsDataModel model = new FriendsDataModel();
        model.requestAppFriend(request(3, 4));
        Net.settle();
        Friend requested = model.getUpdatedFriend().getValue();
        assertEquals(4, requested.getFriendId());
        assertEquals("Requested", requested.getStatus());
        model.acceptFriendRequest(requested);
        Net.settle();
        assertEquals("Accepted", model.getUpdatedFriend().getValue().getStatus());
        model.getFriends(new DbCriteria(4));
        Net.settle();
        assertTrue(model.getFriendsLiveData().getValue().stream()
                .anyMatch(f -> f.getFriendId() == 3 && "Accepted".equals(f.getStatus())));
    }

    @Test
    public void errorsBecomeErrorMsgs() {
        FriendsDataModel model = new FriendsDataModel();
        model.requestAppFriend(request(3, 999_999));
        Net.settle();
        assertEquals(404, model.getErrorLiveData().getValue().getCode());
        assertEquals("Not Found", model.getErrorLiveData().getValue().getMessage());
        model.getErrorLiveData().setValue(null);
        model.acceptFriendRequest(new Friend());
        Net.settle();
        assertEquals(404, model.getErrorLiveData().getValue().getCode());
        Net.offline(() -> model.getFriends(new DbCriteria(3)));
        assertEquals(503, model.getErrorLiveData().getValue().getCode());
    }

    private static DbCriteria request(int from, int to) {
        DbCriteria criteria = new DbCriteria(from);
        criteria.getCriteriaList().add(new Criteria("friendId", "=", "" + to));
        return criteria;
    }
}
