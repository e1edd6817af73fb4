/*
 * Makes a course champion readable both as JSON and as a Parcel. Jackson fills it through the
 * no-argument constructor and the setters and skips unknown properties, while CREATOR rebuilds it
 * from a Parcel through the Parcel constructor.
 */
package com.alvivik.beatlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The holder of a course's best time, carried inside CourseDef both as JSON and in its parcel.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseChamp implements Parcelable {

    private int userId;
    private String fullName;
    /**
     * The best time in milliseconds.
     */
    private long timeMillis;

    public CourseChamp() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public CourseChamp(Parcel in) {
        userId = in.readInt();
        fullName = in.readString();
        timeMillis = in.readLong();
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel constructor must read in exactly this order (int, String, long); adding or
        // reordering a field here without the same change there shifts every later read.
        out.writeInt(userId);
        out.writeString(fullName);
        out.writeLong(timeMillis);
    }

    public static final Parcelable.Creator<CourseChamp> CREATOR = new Parcelable.Creator<CourseChamp>() {
        public CourseChamp createFromParcel(Parcel in) {
            return new CourseChamp(in);
        }

        // Parcel uses this to make arrays of champions; the new array holds only nulls until it is
        // filled.
        public CourseChamp[] newArray(int size) {
            return new CourseChamp[size];
        }
    };
}
