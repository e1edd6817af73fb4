/*
 * Holds one sailor's result for a race: ids, raw and corrected times in milliseconds, lap data,
 * top speed and preformatted time strings, with the race, course and boat attached as objects.
 * Jackson builds it from JSON through the no-argument constructor and setters and drops unknown
 * properties. writeToParcel and the Parcel constructor move the fields through one fixed order.
 * They nest Race, CourseDef, Boat and the Lap list through those types' own Parcelable code, so
 * parceling a Results with a race set also parcels that race's entries and course.
 */
package com.alvivik.beatlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Results implements Parcelable {
	private int resultsId;
	private int raceId;
	private int courseId;
	private int sailorId;
	private int boatId;
	/**
	 * Both durations are in milliseconds. The formatted string fields hold display text kept
	 * beside them and are not derived from them here.
	 */
	private long correctedTimeMillis;
	private long elapsedTimeMillis;
	private int scale;
	private int numLaps;
	private long averageLapTime;
	private Boat sailorsBoat;
    private User sailor;
	private String formattedCorrectedTime;
	private String formattedElapsedTime;
	private Race race;
	private CourseDef course;
	/**
	 * Starts empty, so readTypedList in the Parcel constructor has a list to fill and a result
	 * with no laps iterates as empty.
	 */
	private ArrayList<Lap> laps = new ArrayList<Lap>();
    private double maxSpeed;

    /**
     * These are kept apart from the attached race's own time fields and are parceled last, after
     * maxSpeed.
     */
    private long startTimeMillis;
	private long endTimeMillis;
		
	public Results(){}
	/**
	 * Mirrors writeToParcel field for field. A parcel is read by position only, so any reorder,
	 * insertion or type change (for example int versus long) on one side misreads every later
	 * value.
	 */
	public Results(Parcel in){
		this.resultsId = in.readInt();
		this.raceId = in.readInt();
		this.courseId = in.readInt();
		this.sailorId = in.readInt();
		this.boatId = in.readInt();
		// Times come back as raw longs, with no DateTime conversion as Race does.
		this.correctedTimeMillis = in.readLong();
		this.elapsedTimeMillis = in.readLong();
		this.scale = in.readInt();
		this.numLaps = in.readInt();
		this.averageLapTime = in.readLong();
		this.sailorsBoat = in.readParcelable(Boat.class.getClassLoader());
		this.formattedCorrectedTime = in.readString();
		this.formattedElapsedTime = in.readString();
		// Race's class loader lets the nested Race be rebuilt, and that in turn reads back its own
		// entries and course.
		this.race = in.readParcelable(Race.class.getClassLoader());
		this.course = in.readParcelable(CourseDef.class.getClassLoader());
		// Lap.CREATOR rebuilds each lap into the list that the field declaration created.
		in.readTypedList(this.laps, Lap.CREATOR);
        this.maxSpeed = in.readDouble();
        startTimeMillis = in.readLong();
        endTimeMillis = in.readLong();
	}
	
	
	public int getResultsId() {
		return resultsId;
	}
	public void setResultsId(int resultsId) {
		this.resultsId = resultsId;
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
	public long getCorrectedTimeMillis() {
		return correctedTimeMillis;
	}
	public void setCorrectedTimeMillis(long correctedTimeMillis) {
		this.correctedTimeMillis = correctedTimeMillis;
	}
	public long getElapsedTimeMillis() {
		return elapsedTimeMillis;
	}

	public void setElapsedTimeMillis(long elapsedTimeMillis) {
		this.elapsedTimeMillis = elapsedTimeMillis;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getNumLaps() {
		return numLaps;
	}
	
	public void setNumLaps(int numLaps) {
		this.numLaps = numLaps;
	}
	
	public long getAverageLapTime() {
		return averageLapTime;
	}
	public void setAverageLapTime(long averageLapTime) {
		this.averageLapTime = averageLapTime;
	}
	public Boat getSailorsBoat() {
		return sailorsBoat;
	}
	public void setSailorsBoat(Boat sailorsBoat) {
		this.sailorsBoat = sailorsBoat;
	}


    public User getSailor() {
        return sailor;
    }

    public void setSailor(User sailor) {
        this.sailor = sailor;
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
		this.formattedElapsedTime = formattedElapsedTime;
	}

	public Race getRace() {
		return race;
	}

	public void setRace(Race race) {
		this.race = race;
	}

	public CourseDef getCourse() {
		return course;
	}

	public void setCourse(CourseDef course) {
		this.course = course;
	}

    public ArrayList<Lap> getLaps() {
        return laps;
    }

    public void setLaps(ArrayList<Lap> laps) {
        this.laps = laps;
    }


    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }


    @Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here defines the parcel layout that the Parcel constructor reads back; the nested
	 * race is written through Race.writeToParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(resultsId);
		dest.writeInt(raceId);
		dest.writeInt(courseId);
		dest.writeInt(sailorId);
		dest.writeInt(boatId);
		dest.writeLong(correctedTimeMillis);
		dest.writeLong(elapsedTimeMillis);
		dest.writeInt(scale);
		dest.writeInt(numLaps);
		dest.writeLong(averageLapTime);
		dest.writeParcelable(sailorsBoat, 0);
		dest.writeString(formattedCorrectedTime);
		dest.writeString(formattedElapsedTime);
		dest.writeParcelable(race, 0);
		dest.writeParcelable(course, 0);
		dest.writeTypedList(laps);
        // maxSpeed is written as a double and must be read back with readDouble, or the two longs
        // after it fall out of alignment.
        dest.writeDouble(maxSpeed);
        dest.writeLong(startTimeMillis);
        dest.writeLong(endTimeMillis);
	}
	
	@Override
	public String toString(){
		return "Results{resultsId=" + "\'" + resultsId + "\'" 
		                + ", raceId=\'" + raceId + "\'"
						+ ", courseId=\'" + courseId + "\'"
						+ "}";
	}

	/**
	 * Android uses this to rebuild Results objects from a parcel and to allocate arrays of them.
	 */
	public static final Parcelable.Creator CREATOR
    	= new Parcelable.Creator() {
			public Results createFromParcel(Parcel in) {
			    return new Results(in);
			}
			
			public Results[] newArray(int size) {
			    return new Results[size];
			}
		};

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public void setEndTimeMillis(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }
}
