/*
 * Declares Retrofit calls for friend lists and friend requests. Each posts its argument, converted
 * by the Retrofit instance's converter, to a path relative to the base URL and returns an
 * unstarted Call.
 */
package com.alvivik.beatlib.server;

import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Friend;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GetFriendsService {
    @POST("getFriends")
    Call<ArrayList<Friend>> getFriends(@Body DbCriteria dbCriteria);

    @POST("acceptFriendRequest")
    Call<Friend> acceptFriendRequest(@Body Friend friend);

    @POST("requestAppFriend")
    Call<ArrayList<Friend>> requestAppFriend(@Body DbCriteria dbCriteria);

}
