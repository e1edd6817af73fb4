/*
 * Loads a user's friends, sends friend requests and accepts them through the friends service,
 * publishing outcomes as LiveData. Friend lists go to friendsLiveData, while both a sent request
 * and an accepted one publish the single resulting friend to updatedFriend, so observers of that
 * field cannot tell which call produced it. Every non-200 reply becomes an ErrorMsg with the HTTP
 * code and message on errorLiveData, and a failure before any reply is posted with code 503 and
 * the exception's message.
 */
package com.alvivik.beatlib.models;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.ErrorMsg;
import com.alvivik.beatlib.data.Friend;
import com.alvivik.beatlib.server.GetFriendsService;
import com.alvivik.beatlib.server.NetworkingInstance;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FriendsDataModel extends ViewModel {

    private GetFriendsService friendsService = NetworkingInstance.getNetworkInstance().create(GetFriendsService.class);
    private final MutableLiveData<ArrayList<Friend>> friendsLiveData = new MutableLiveData<>();
    private final MutableLiveData<ErrorMsg> errorLiveData = new MutableLiveData<>();
    /**
     * Holds the last friend returned by requestAppFriend or acceptFriendRequest.
     */
    private final MutableLiveData<Friend> updatedFriend = new MutableLiveData<>();

    public void getFriends(DbCriteria criteria) {
        friendsService.getFriends(criteria).enqueue(new Callback<ArrayList<Friend>>() {
            @Override
            public void onResponse(Call<ArrayList<Friend>> call, Response<ArrayList<Friend>> response) {
                if (response.code() == 200) {
                    // A 200 reply replaces the whole list rather than merging into it.
                    getFriendsLiveData().setValue(response.body());
                } else {
                    getErrorLiveData().setValue(new ErrorMsg(response.code(), response.message()));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Friend>> call, Throwable t) {
                getErrorLiveData().setValue(new ErrorMsg(503, t.getLocalizedMessage()));

            }
        });
    }

    /**
     * Publishes only the first friend in the returned list as the updated friend. A reply with no
     * friend is reported as an error with its code and message.
     */
    public void requestAppFriend(DbCriteria criteria) {
        friendsService.requestAppFriend(criteria).enqueue(new Callback<ArrayList<Friend>>() {
            @Override
            public void onResponse(Call<ArrayList<Friend>> call, Response<ArrayList<Friend>> response) {
                if (response.code() == 200 && response.body() != null && !response.body().isEmpty()) {
                    getUpdatedFriend().setValue(response.body().get(0));
                } else {
                    getErrorLiveData().setValue(new ErrorMsg(response.code(), response.message()));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Friend>> call, Throwable t) {
                getErrorLiveData().setValue(new ErrorMsg(503, t.getLocalizedMessage()));
            }
        });
    }

    /**
     * Sends the friend record and publishes the server's version of it; unlike requestAppFriend, a
     * 200 reply is published even when its body is null.
     */
    public void acceptFriendRequest(Friend friend) {
        friendsService.acceptFriendRequest(friend).enqueue(new Callback<Friend>() {
            @Override
            public void onResponse(Call<Friend> call, Response<Friend> response) {
                if (response.code() == 200) {
                    getUpdatedFriend().setValue(response.body());
                } else {
                    getErrorLiveData().setValue(new ErrorMsg(response.code(), response.message()));
                }
            }

            @Override
            public void onFailure(Call<Friend> call, Throwable t) {
                getErrorLiveData().setValue(new ErrorMsg(503, t.getLocalizedMessage()));
            }
        });
    }

    /**
     * Getters expose MutableLiveData, so callers can set values as well as observe; the callbacks
     * write through these same getters.
     */
    public MutableLiveData<ArrayList<Friend>> getFriendsLiveData() {
        return friendsLiveData;
    }

    public MutableLiveData<ErrorMsg> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<Friend> getUpdatedFriend() {
        return updatedFriend;
    }
}
