/*
 * Shared static constants: three numeric permission levels, file names for a temporary recording,
 * preference names for distance and speed units, location update timings in milliseconds, and a
 * user-facing message about equipment selection.
 */
package com.alvivik.beatlib.utils;

public class Constants {

    // User permissions
    public static final int USER_USER = 1;
    public static final int USER_ADMIN = 2;
    public static final int USER_SUPER_ADMIN = 3;

    // temp app filename
    public static final String APP_FILE_NAME = "beatTempRecording.json";
    public static final String POS_FILE_NAME = "beatTempRecordingPos.json";
    public static final String SC_FILE_NAME = "beatTempRecordingSc.json";

    public static final String DIST_PREF_NAME = "distanceUnits";
    public static final String SPEED_PREF_NAME = "speedUnits";

    // Location update increments
    public static final int MAX_WAIT_TIME= (1000 * 60); // 60 secs
    public static final int LOCATION_INTERVAL = 5000; // 5 secs
    public static final int FASTEST_LOCATION_INTERVAL = 10000; // 10 secs

    // Messages
    public static final String EQUIPMENT_SELECTION_MSG = "Please make sure you have selected some equipment before proceeding.";
}
