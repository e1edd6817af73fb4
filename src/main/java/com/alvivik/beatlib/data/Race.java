/*
 * Holds one race's data as a bean that Jackson maps to and from JSON and that Android passes
 * between components as a Parcelable. Jackson fills it through the no-argument constructor and
 * setters, skipping JSON properties it has no field for, and converts the two DateTime fields with
 * the custom date helpers. For parceling, writeToParcel and the Parcel constructor walk the fields
 * in one fixed order, and CREATOR is what Android calls to rebuild a Race. Entries and course
 * travel as nested Parcelables.
 */
package com.alvivik.beatlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvivik.beatlib.helpers.CustomDateTimeDeserializer;
import com.alvivik.beatlib.helpers.CustomDateTimeSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;

import org.joda.time.DateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Race implements Parcelable {
	private int raceId;
	private int courseId;
	private int sailorId;
	/**
	 * Both DateTime fields go through the custom Jackson helpers in each direction; a parcel keeps
	 * only their millisecond instant.
	 */
	@JsonDeserialize(using=CustomDateTimeDeserializer.class)
	@JsonSerialize(using = CustomDateTimeSerializer.class)
	private DateTime raceDate;
	@JsonDeserialize(using=CustomDateTimeDeserializer.class)
	@JsonSerialize(using = CustomDateTimeSerializer.class)
	private DateTime startTime;
	private boolean availableToJoin;
	/**
	 * Starts empty rather than null, so the Parcel constructor can fill it with readTypedList and
	 * a race with no entries iterates as empty.
	 */
	private ArrayList<RaceEntry> raceEntries = new ArrayList<RaceEntry>();
    private CourseDef course;
	private int windStrength;
	private int windDirection;
	/**
	 * Exposed through both getIsParent and isParent, which return the same value.
	 */
	private boolean isParent;
	private int parentId;
	private int raceRouteId;
	private boolean finished;
    /**
     * Plain longs, parceled as-is in the last two slots of the layout.
     */
    private long startFromMillis;
    private long endAtMillis;

	public Race(){}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
	 * so a reorder or extra field on one side shifts every later read; for example, swapping the
	 * windStrength and windDirection reads would silently exchange their values.
	 */
	public Race(Parcel in){
		this.raceId = in.readInt();
		this.courseId = in.readInt();
		this.sailorId = in.readInt();
		// Rebuilds each DateTime from its millis with Joda's default time zone, so the instant
		// survives but the original zone is not carried.
		this.raceDate = new DateTime(in.readLong());
		this.startTime = new DateTime(in.readLong());
		// Booleans travel as ints: exactly 1 reads as true, and any other value reads as false.
		this.availableToJoin = in.readInt() == 1;
		in.readTypedList(this.raceEntries, RaceEntry.CREATOR);
        // CourseDef's class loader lets Android resolve the nested Parcelable; a course written as
        // null comes back null.
        this.course = in.readParcelable(CourseDef.class.getClassLoader());
		this.windStrength = in.readInt();
		this.windDirection = in.readInt();
		this.isParent = in.readInt() == 1;
		this.parentId = in.readInt();
		this.raceRouteId = in.readInt();
        this.finished = in.readInt() == 1;
        this.setStartFromMillis(in.readLong());
        this.setEndAtMillis(in.readLong());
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
	public DateTime getRaceDate() {
		return raceDate;
	}
	public void setRaceDate(DateTime raceDate) {
		this.raceDate = raceDate;
	}
	public int getSailorId() {
		return sailorId;
	}
	public void setSailorId(int sailorId) {
		this.sailorId = sailorId;
	}
	public DateTime getStartTime() {
		return startTime;
	}
	public void setStartTime(DateTime startTime) {
		this.startTime = startTime;
	}
	public boolean isAvailableToJoin() {
		return availableToJoin;
	}
	public void setAvailableToJoin(boolean availableToJoin) {
		this.availableToJoin = availableToJoin;
	}
	public ArrayList<RaceEntry> getRaceEntries() {
		return raceEntries;
	}
	public void setRaceEntries(ArrayList<RaceEntry> raceEntries) {
		this.raceEntries = raceEntries;
	}
	public CourseDef getCourse() {
		return course;
	}

	public void setCourse(CourseDef course) {
		this.course = course;
	}

	public int getWindStrength() {
		return windStrength;
	}
	public void setWindStrength(int windStrength) {
		this.windStrength = windStrength;
	}
	public int getWindDirection() {
		return windDirection;
	}
	public void setWindDirection(int windDirection) {
		this.windDirection = windDirection;
	}
	public boolean getIsParent() {
		return isParent;
	}
	public boolean isParent() {
		return isParent;
	}
	public void setIsParent(boolean isParent) {
		this.isParent = isParent;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	/**
	 * 0 tells Android that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must stay in step with the Parcel constructor field for field; flags is not used, and the
	 * nested course is written with flags 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(raceId);
		dest.writeInt(courseId);
		dest.writeInt(sailorId);
		// raceDate and startTime are dereferenced here, so both must be set before a Race is
		// parceled.
		dest.writeLong(raceDate.getMillis());
		dest.writeLong(startTime.getMillis());
		dest.writeInt(availableToJoin? 1 : 0);
		dest.writeTypedList(raceEntries);
		dest.writeParcelable(course, 0);
		dest.writeInt(windStrength);
		dest.writeInt(windDirection);
		dest.writeInt(isParent? 1 : 0);
		dest.writeInt(parentId);
		dest.writeInt(raceRouteId);
		dest.writeInt(finished? 1 : 0);
        // These two longs must stay last so that they line up with the constructor's final two
        // readLong calls.
        dest.writeLong(getStartFromMillis());
        dest.writeLong(getEndAtMillis());
	}
	
	@Override
	public String toString(){
		return "Results{raceId=" + "\'" + raceId + "\'" 
		                + ", sailorId=\'" + sailorId + "\'"
						+ ", courseId=\'" + courseId + "\'"
						+ "}";
	}

	/**
	 * Android calls createFromParcel to rebuild a Race and newArray to allocate arrays of them.
	 */
	public static final Parcelable.Creator CREATOR
    	= new Parcelable.Creator() {
			public Race createFromParcel(Parcel in) {
			    return new Race(in);
			}
			
			public Race[] newArray(int size) {
			    return new Race[size];
			}
		};

	public int getRaceRouteId() {
		return raceRouteId;
	}

	public void setRaceRouteId(int raceRouteId) {
		this.raceRouteId = raceRouteId;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

    public long getStartFromMillis() {
        return startFromMillis;
    }

    public void setStartFromMillis(long startFromMillis) {
        this.startFromMillis = startFromMillis;
    }

    public long getEndAtMillis() {
        return endAtMillis;
    }

    public void setEndAtMillis(long endAtMillis) {
        this.endAtMillis = endAtMillis;
    }
}
