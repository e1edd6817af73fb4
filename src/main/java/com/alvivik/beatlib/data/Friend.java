/*
 * Holds one friendship row as a Jackson bean, filled through the no-argument constructor and
 * setters, with JSON properties it lacks dropped.
 */
package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A friendship between two users, with the request status (for example "Requested" or
 * "Accepted").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Friend {

    private int id;
    private int userId;
    /**
     * The user id of the friend.
     */
    private int friendId;
    /**
     * Stored as given and set apart from friendId; nothing in this class keeps the name and the id
     * in step.
     */
    private String friendName;
    /**
     * Plain text: any string is accepted, and no set of allowed values is checked here.
     */
    private String status;

    public Friend() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getFriendId() {
        return friendId;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
