/*
 * Declares Retrofit calls for sailors, clubs, handicap data, equipment and boats. Each posts its
 * @Body argument to a path relative to the base URL and returns an unstarted Call.
 */
package com.alvivik.beatlib.server;

import com.alvivik.beatlib.data.Boat;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.User;
import com.alvivik.beatlib.data.boats.Equipment;
import com.alvivik.beatlib.data.boats.HandicapDef;
import com.alvivik.beatlib.data.boats.HandicapSystem;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GetUserService {


    /**
     * Posts to getSailors, and the reply is read as a list of User.
     */
    @POST("getSailors")
    Call<ArrayList<User>> getUsers(@Body DbCriteria dbCriteria);

    /**
     * The reply is read as plain strings, not objects.
     */
    @POST("getHomeClubs")
    Call<ArrayList<String>> getHomeClubList(@Body DbCriteria dbCriteria);

    @POST("getHandicapBoats")
    Call<ArrayList<HandicapDef>> getHandicapBoats(@Body DbCriteria dbCriteria);

    @POST("getHandicapSystems")
    Call<ArrayList<HandicapSystem>> getHandicapSystems(@Body DbCriteria dbCriteria);

    @POST("getEquipment")
    Call<ArrayList<Equipment>> getEquipment(@Body DbCriteria dbCriteria);

    /**
     * Posts to register, a path separate from addUser below, though both send and return a User.
     */
    @POST("register")
    Call<User> registerUser(@Body User user);

    @POST("addUser")
    Call<User> addUser(@Body User user);

    @POST("updateUser")
    Call<User> updateUser(@Body User user);

    @POST("addBoatDetails")
    Call<Boat> addBoat(@Body Boat boat);

    @POST("updateBoatDetails")
    Call<Boat> updateBoat(@Body Boat boat);

}
