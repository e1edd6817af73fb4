/*
 * Describes a course made of an ordered list of geographic marks (CoursePoint), the laps recorded
 * on it (Lap), a champion record and bookkeeping such as status, attempt count and creation time.
 * Jackson builds instances from JSON, converting dateCreated with a custom serializer pair. A
 * Parcel rebuilds them too, with points, laps and the champion parcelled through their own
 * CREATORs. getStartMark and getFinishMark scan coursePoints for the first point typed as start or
 * finish. The Parcel constructor and writeToParcel share one field order that must stay in step.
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

/**
 * Unknown JSON keys are ignored, and properties missing from the JSON keep their initial values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseDef implements Parcelable {

    /**
     * Named values for the status string; status itself is a plain String, so nothing here
     * enforces them.
     */
    public static final String COURSE_STATUS_PUBLIC = "Public";
    public static final String COURSE_STATUS_PRIVATE = "Private";

    private int courseId;
    private String courseName;
    private String courseLocation;
    /**
     * Both lists start empty, so the start and finish lookups and the in-place parcel reads never
     * meet null unless a setter replaces a list with null.
     */
    private ArrayList<CoursePoint> coursePoints = new ArrayList<>();
    private ArrayList<Lap> laps = new ArrayList<>();
    private int courseFollowedId;
    private boolean courseCompleted;
    private String status;
    private String equipmentPreference;
    private String description;
    private int administratorId;
    private boolean sprint;
    private boolean specialCourse;
    private String specialType;
    private int daysSinceLastAttempt;
    private int numAttempts;
    private CourseChamp courseChamp;
    /**
     * Jackson uses the custom DateTime serializer and deserializer pair for this field only; the
     * parcel path stores it separately through writeValue.
     */
    @JsonSerialize(using = CustomDateTimeSerializer.class)
    @JsonDeserialize(using = CustomDateTimeDeserializer.class)
    private DateTime dateCreated;

    public CourseDef() {
        specialCourse = false;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. dateCreated travels as epoch
     * milliseconds, or as null when unset. coursePoints and laps are filled in place, so the lists
     * created at field initialisation must exist before these reads. courseChamp is read with its
     * own class loader.
     */
    public CourseDef(Parcel in) {
        specialCourse = false;
        courseId = in.readInt();
        courseName = in.readString();
        courseLocation = in.readString();
        in.readTypedList(coursePoints, CoursePoint.CREATOR);
        in.readTypedList(laps, Lap.CREATOR);
        Long created = (Long) in.readValue(Long.class.getClassLoader());
        dateCreated = created != null ? new DateTime(created) : null;
        courseFollowedId = in.readInt();
        courseCompleted = in.readInt() == 1;
        status = in.readString();
        equipmentPreference = in.readString();
        description = in.readString();
        administratorId = in.readInt();
        sprint = in.readInt() == 1;
        specialCourse = in.readInt() == 1;
        specialType = in.readString();
        daysSinceLastAttempt = in.readInt();
        numAttempts = in.readInt();
        courseChamp = in.readParcelable(CourseChamp.class.getClassLoader());
    }

    /**
     * Returns the first point, in list order, whose isStart is true (pointType 0). Returns null
     * when none qualifies or the list is empty. Example: point types [2, 0, 0] return the point at
     * index 1.
     */
    public CoursePoint getStartMark() {
        for(CoursePoint point:coursePoints) {
            if(point.isStart()) {
                return point;
            }
        }
        return null;
    }

    /**
     * Same scan as getStartMark, but for isFinish (pointType 1); returns null when there is none.
     */
    public CoursePoint getFinishMark() {
        for(CoursePoint point:coursePoints) {
            if(point.isFinish()) {
                return point;
            }
        }
        return null;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseLocation() {
        return courseLocation;
    }

    public void setCourseLocation(String courseLocation) {
        this.courseLocation = courseLocation;
    }

    /**
     * Returns the live list, so adding or removing points through it changes this course directly.
     */
    public ArrayList<CoursePoint> getCoursePoints() {
        return coursePoints;
    }

    public void setCoursePoints(ArrayList<CoursePoint> coursePoints) {
        // A null argument becomes a fresh empty list, which keeps getStartMark and getFinishMark
        // free of null handling.
        if(coursePoints == null) {
            this.coursePoints = new ArrayList<>();
        }
        else {
            this.coursePoints = coursePoints;
        }
    }

    public ArrayList<Lap> getLaps() {
        return laps;
    }

    /**
     * Unlike setCoursePoints, this stores the argument as given, null included.
     */
    public void setLaps(ArrayList<Lap> laps) {
        this.laps = laps;
    }

    public int getCourseFollowedId() {
        return courseFollowedId;
    }

    public void setCourseFollowedId(int courseFollowedId) {
        this.courseFollowedId = courseFollowedId;
    }

    public boolean isCourseCompleted() {
        return courseCompleted;
    }

    public void setCourseCompleted(boolean courseCompleted) {
        this.courseCompleted = courseCompleted;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEquipmentPreference() {
        return equipmentPreference;
    }

    public void setEquipmentPreference(String equipmentPreference) {
        this.equipmentPreference = equipmentPreference;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAdministratorId() {
        return administratorId;
    }

    public void setAdministratorId(int administratorId) {
        this.administratorId = administratorId;
    }

    public boolean isSprint() {
        return sprint;
    }

    public void setSprint(boolean isSprint) {
        this.sprint = isSprint;
    }

    public boolean isSpecialCourse() {
        return specialCourse;
    }

    public void setSpecialCourse(boolean specialCourse) {
        this.specialCourse = specialCourse;
    }

    public String getSpecialType() {
        return specialType;
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them, so a field added to one
     * must go at the same position in the other. courseChamp is written with flags 0 whatever
     * flags are passed in.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(courseId);
        out.writeString(courseName);
        out.writeString(courseLocation);
        // writeTypedList stores a count followed by each element's own writeToParcel output, so
        // the CoursePoint and Lap layouts become part of this one.
        out.writeTypedList(coursePoints);
        out.writeTypedList(laps);
        // writeValue tags the value with its type, which is why the constructor reads it back with
        // readValue and a Long cast.
        out.writeValue(dateCreated != null ? dateCreated.getMillis() : null);
        out.writeInt(courseFollowedId);
        out.writeInt(courseCompleted ? 1:0);
        out.writeString(status);
        out.writeString(equipmentPreference);
        out.writeString(description);
        out.writeInt(administratorId);
        out.writeInt(sprint ? 1:0);
        out.writeInt(specialCourse ? 1:0);
        out.writeString(specialType);
        out.writeInt(daysSinceLastAttempt);
        out.writeInt(numAttempts);
        // writeParcelable records the class name before the data, and a null courseChamp is
        // written as a null name, so it reads back as null.
        out.writeParcelable(courseChamp, 0);
    }

    /**
     * Rebuilds courses through the Parcel constructor whenever a CourseDef is read from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public CourseDef createFromParcel(Parcel in) {
            return new CourseDef(in);
        }

        public CourseDef[] newArray(int size) {
            return new CourseDef[size];
        }
    };

    @Override
    public String toString() {
        // Shows only id and name; points and laps are left out.
        return "CourseDef{" +
                "courseId='" + courseId + '\'' +
                ", courseName='" + courseName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DateTime getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(DateTime dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getDaysSinceLastAttempt() {
        return daysSinceLastAttempt;
    }

    public void setDaysSinceLastAttempt(int daysSinceLastAttempt) {
        this.daysSinceLastAttempt = daysSinceLastAttempt;
    }

    public int getNumAttempts() {
        return numAttempts;
    }

    public void setNumAttempts(int numAttempts) {
        this.numAttempts = numAttempts;
    }

    public CourseChamp getCourseChamp() {
        return courseChamp;
    }

    public void setCourseChamp(CourseChamp courseChamp) {
        this.courseChamp = courseChamp;
    }
}
