package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * A user (sailor or administrator) with the clubs they belong to and their stored preferences. The
 * derived getters are ignored by Jackson, so a written user reads back unchanged.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    private int userId;
    /**
     * Constants.USER_USER (1), USER_ADMIN (2) or USER_SUPER_ADMIN (3).
     */
    private int userType;
    private String firstName;
    private String lastName;
    /**
     * The clubId of the user's home club in clubList; 0 when none is set.
     */
    private int homeClubId;
    /**
     * Both lists start empty rather than null.
     */
    private ArrayList<Club> clubList = new ArrayList<>();
    private ArrayList<UserPreference> preferences = new ArrayList<>();

    public User() {
    }

    /**
     * First and last name joined by a space; a missing part is left out.
     */
    @JsonIgnore
    public String getFullName() {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        if (first.isEmpty()) {
            return last;
        }
        return last.isEmpty() ? first : first + " " + last;
    }

    /**
     * The club of clubList whose clubId is homeClubId, or null when no home club is set or it is
     * not in the list.
     */
    @JsonIgnore
    public Club getHomeClubFromList() {
        if (homeClubId == 0 || clubList == null) {
            return null;
        }
        for (Club club : clubList) {
            if (club != null && club.getClubId() == homeClubId) {
                return club;
            }
        }
        return null;
    }

    /**
     * The preference stored under key, or null when the user has none.
     */
    @JsonIgnore
    public UserPreference getPreference(String key) {
        if (preferences == null || key == null) {
            return null;
        }
        for (UserPreference preference : preferences) {
            if (preference != null && key.equals(preference.getPrefKey())) {
                return preference;
            }
        }
        return null;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getHomeClubId() {
        return homeClubId;
    }

    public void setHomeClubId(int homeClubId) {
        this.homeClubId = homeClubId;
    }

    public ArrayList<Club> getClubList() {
        return clubList;
    }

    public void setClubList(ArrayList<Club> clubList) {
        this.clubList = clubList;
    }

    public ArrayList<UserPreference> getPreferences() {
        return preferences;
    }

    public void setPreferences(ArrayList<UserPreference> preferences) {
        this.preferences = preferences;
    }
}
