/*
 * Records one lap: who sailed it, in which boat, on which course and race. It also holds start and
 * end times, duration, elapsed and corrected times with their display strings, distance and speed
 * figures, rank and wind strength. Jackson fills it from JSON, and it is parcelled on its own or
 * inside CourseDef's lap list. writeToParcel and the Parcel constructor share one field order, and
 * the nested Boat uses Boat's own layout. sailor and lapRouteDef are not in the parcel, so after
 * unparcelling sailor is null and lapRouteDef is an empty list.
 */
package com.alvivik.beatlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Lap implements Parcelable {

    private int id;
    private int raceId;
    private int courseId;
    private int sailorId;
    private int boatId;
    /**
     * These durations are plain longs; the formatted time strings are stored separately and are
     * not derived from them here.
     */
    private long lapDuration;
    private Date startTime;
    private Date endTime;
    private int lapNumber;
    private long lapCorrected;
    private long lapElapsed;
    private String formattedCorrectedTime;
    private String formattedElapsedTime;
    private User sailor;
    private Boat boat;
    /**
     * Starts empty, so a lap from JSON without route data, or one rebuilt from a Parcel, still has
     * a list.
     */
    private ArrayList<RouteDef> lapRouteDef = new ArrayList<>();
    /**
     * Distance and speeds are boxed so a missing value stays null; writeValue and readValue keep
     * that null across a parcel.
     */
    private Double lapDistance;
    private Float maxSpeed;
    private Float lapAveSpeed;
    private Date raceDate;
    private int rank;
    private int windStrength;
    private int daysSinceLapAttempt;

    public Lap() {
    }

    /**
     * Reads in the same order writeToParcel writes. daysSinceLapAttempt sits between the formatted
     * times and the boat, not at the end, and moving it on one side only would misread every later
     * field.
     */
    public Lap(Parcel in) {
        id = in.readInt();
        raceId = in.readInt();
        courseId = in.readInt();
        sailorId = in.readInt();
        boatId = in.readInt();
        lapDuration = in.readLong();
        // A new Date is always created here, so startTime, endTime and raceDate are never null
        // after unparcelling.
        startTime = new Date(in.readLong());
        endTime = new Date(in.readLong());
        lapNumber = in.readInt();
        lapCorrected = in.readLong();
        lapElapsed = in.readLong();
        formattedCorrectedTime = in.readString();
        formattedElapsedTime = in.readString();
        daysSinceLapAttempt = in.readInt();
        // Boat's class loader lets readParcelable find Boat.CREATOR. The boat comes back without
        // its handicap objects, which Boat does not parcel, and as null if it was written as null.
        boat = in.readParcelable(Boat.class.getClassLoader());
        lapDistance = (Double) in.readValue(Double.class.getClassLoader());
        maxSpeed = (Float) in.readValue(Float.class.getClassLoader());
        lapAveSpeed = (Float) in.readValue(Float.class.getClassLoader());
        raceDate = new Date(in.readLong());
        rank = in.readInt();
        windStrength = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRaceId() {
        return raceId;
    }

    public void setRaceId(int raceId) {
        this.raceId = raceId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getSailorId() {
        return sailorId;
    }

    public void setSailorId(int sailorId) {
        this.sailorId = sailorId;
    }

    public int getBoatId() {
        return boatId;
    }

    public void setBoatId(int boatId) {
        this.boatId = boatId;
    }

    public long getLapDuration() {
        return lapDuration;
    }

    public void setLapDuration(long lapDuration) {
        this.lapDuration = lapDuration;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getLapNumber() {
        return lapNumber;
    }

    public void setLapNumber(int lapNumber) {
        this.lapNumber = lapNumber;
    }

    public long getLapCorrected() {
        return lapCorrected;
    }

    public void setLapCorrected(long lapCorrected) {
        this.lapCorrected = lapCorrected;
    }

    public long getLapElapsed() {
        return lapElapsed;
    }

    public void setLapElapsed(long lapElapsed) {
        this.lapElapsed = lapElapsed;
    }

    public String getFormattedCorrectedTime() {
        return formattedCorrectedTime;
    }

    public void setFormattedCorrectedTime(String formattedCorrectedTime) {
        this.formattedCorrectedTime = formattedCorrectedTime;
    }

    public String getFormattedElapsedTime() {
        return formattedElapsedTime;
    }

    public void setFormattedElapsedTime(String formattedElapsedTime) {
        this.formattedElapsedTime= formattedElapsedTime;
    }

    public User getSailor() {
        return sailor;
    }

    public void setSailor(User sailor) {
        this.sailor = sailor;
    }

    public Boat getBoat() {
        return boat;
    }

    public void setBoat(Boat boat) {
        this.boat = boat;
    }

    public ArrayList<RouteDef> getLapRouteDef() {
        return lapRouteDef;
    }

    public void setLapRouteDef(ArrayList<RouteDef> lapRouteDef) {
        this.lapRouteDef = lapRouteDef;
    }

    public Double getLapDistance() {
        return lapDistance;
    }

    public void setLapDistance(Double lapDistance) {
        this.lapDistance = lapDistance;
    }

    public Float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Date getRaceDate() {
        return raceDate;
    }

    public void setRaceDate(Date raceDate) {
        this.raceDate = raceDate;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getWindStrength() {
        return windStrength;
    }

    public void setWindStrength(int windStrength) {
        this.windStrength = windStrength;
    }

    public int getDaysSinceLapAttempt() {
        return daysSinceLapAttempt;
    }

    public void setDaysSinceLapAttempt(int daysSinceLapAttempt) {
        this.daysSinceLapAttempt = daysSinceLapAttempt;
    }

    public Float getLapAveSpeed() {
        return lapAveSpeed;
    }

    public void setLapAveSpeed(Float lapAveSpeed) {
        this.lapAveSpeed = lapAveSpeed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags are ignored; the nested boat is always written with flags 0.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(raceId);
        out.writeInt(courseId);
        out.writeInt(sailorId);
        out.writeInt(boatId);
        out.writeLong(lapDuration);
        // Dates are stored as epoch milliseconds, and null becomes 0 because writeLong has no null
        // marker. Example: a null startTime writes 0 and reads back as Date(0), the epoch instant,
        // which cannot be told apart from a real time at millisecond 0.
        if (startTime != null) {
            out.writeLong(startTime.getTime());
        } else {
            out.writeLong(0);
        }
        if (endTime != null) {
            out.writeLong(endTime.getTime());
        } else {
            out.writeLong(0);
        }
        out.writeInt(lapNumber);
        out.writeLong(lapCorrected);
        out.writeLong(lapElapsed);
        out.writeString(formattedCorrectedTime);
        out.writeString(formattedElapsedTime);
        out.writeInt(daysSinceLapAttempt);
        // The class name goes first, so the reader can locate Boat.CREATOR through the class
        // loader it passes.
        out.writeParcelable(boat, 0);
        out.writeValue(lapDistance);
        out.writeValue(maxSpeed);
        out.writeValue(lapAveSpeed);
        if (raceDate != null) {
            out.writeLong(raceDate.getTime());
        } else {
            out.writeLong(0);
        }
        out.writeInt(rank);
        out.writeInt(windStrength);
    }

    /**
     * CourseDef's readTypedList uses this to rebuild each lap through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Lap createFromParcel(Parcel in) {
            return new Lap(in);
        }

        public Lap[] newArray(int size) {
            return new Lap[size];
        }
    };

    @Override
    public String toString() {
        // Shows only raceId, sailorId and courseId.
        return "Results{" +
                "raceId='" + raceId + '\'' +
                ", sailorId='" + sailorId + '\'' +
                ", courseId='" + courseId + '\'' +
                '}';
    }

}
