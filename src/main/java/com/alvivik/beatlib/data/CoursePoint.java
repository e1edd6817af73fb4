/*
 * Holds one mark of a course: its type, order, rounding direction and description, plus centre,
 * start and end coordinate pairs kept as nullable Doubles. Jackson fills it from JSON and ignores
 * unknown keys. The Parcel constructor and writeToParcel move it between components in one shared
 * field order. isStart and isFinish classify the point by pointType, and CourseDef uses them to
 * find its start and finish marks. clone gives an independent copy because every field is a
 * primitive, a String or a Double.
 */
package com.alvivik.beatlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CoursePoint implements Parcelable, Cloneable {

    private int id;
    private int courseId;
    private String name;
    private int pointType;
    /**
     * Coordinates are boxed so one that was never set stays null instead of reading as 0.0, which
     * is itself a valid latitude and longitude.
     */
    private Double centreLat;
    private Double centreLong;
    private Double startLat;
    private Double startLong;
    private Double endLat;
    private Double endLong;
    private int directionOfRounding;
    private String description;
    private int courseOrder;
    private String markerId;
    /**
     * A new point, or one from JSON without an active key, counts as active.
     */
    private boolean active = true;
    private int fixedMarkId;

    public CoursePoint() {
    }

    /**
     * Fields are read in the order writeToParcel writes them. Coordinates come back as boxed
     * Doubles, null where they were never set. fixedMarkId is not in the parcel, so it reads back
     * as 0.
     */
    public CoursePoint(Parcel in) {
        id = in.readInt();
        courseId = in.readInt();
        name = in.readString();
        pointType = in.readInt();
        centreLat = (Double) in.readValue(Double.class.getClassLoader());
        centreLong = (Double) in.readValue(Double.class.getClassLoader());
        startLat = (Double) in.readValue(Double.class.getClassLoader());
        startLong = (Double) in.readValue(Double.class.getClassLoader());
        endLat = (Double) in.readValue(Double.class.getClassLoader());
        endLong = (Double) in.readValue(Double.class.getClassLoader());
        directionOfRounding = in.readInt();
        description = in.readString();
        courseOrder = in.readInt();
        markerId = in.readString();
        // Any value other than 1 reads as inactive.
        active = in.readInt() == 1;
    }

    /**
     * Only pointType 0 is a start and only 1 is a finish; any other value, such as 2, is neither.
     * CourseDef's lookups find a start or finish only when a point has one of these exact types.
     */
    public boolean isStart() {
        return pointType == 0;
    }

    public boolean isFinish() {
        return pointType == 1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPointType() {
        return pointType;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public Double getCentreLat() {
        return centreLat;
    }

    public void setCentreLat(Double centreLat) {
        this.centreLat = centreLat;
    }

    public Double getCentreLong() {
        return centreLong;
    }

    public void setCentreLong(Double centreLong) {
        this.centreLong = centreLong;
    }

    public Double getStartLat() {
        return startLat;
    }

    public void setStartLat(Double startLat) {
        this.startLat = startLat;
    }

    public Double getStartLong() {
        return startLong;
    }

    public void setStartLong(Double startLong) {
        this.startLong = startLong;
    }

    public Double getEndLat() {
        return endLat;
    }

    public void setEndLat(Double endLat) {
        this.endLat = endLat;
    }

    public Double getEndLong() {
        return endLong;
    }

    public void setEndLong(Double endLong) {
        this.endLong = endLong;
    }

    public int getDirectionOfRounding() {
        return directionOfRounding;
    }

    public void setDirectionOfRounding(int directionOfRounding) {
        this.directionOfRounding = directionOfRounding;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCourseOrder() {
        return courseOrder;
    }

    public void setCourseOrder(int courseOrder) {
        this.courseOrder = courseOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, so a change to one must be
     * mirrored in the other; flags are ignored.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(courseId);
        out.writeString(name);
        out.writeInt(pointType);
        // writeValue tags each Double with its type and also accepts null, which writeDouble
        // cannot.
        out.writeValue(centreLat);
        out.writeValue(centreLong);
        out.writeValue(startLat);
        out.writeValue(startLong);
        out.writeValue(endLat);
        out.writeValue(endLong);
        out.writeInt(directionOfRounding);
        out.writeString(description);
        out.writeInt(courseOrder);
        out.writeString(markerId);
        out.writeInt(active ? 1:0);
    }

    /**
     * CourseDef's readTypedList uses this to rebuild each point of its list.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public CoursePoint createFromParcel(Parcel in) {
            return new CoursePoint(in);
        }

        public CoursePoint[] newArray(int size) {
            return new CoursePoint[size];
        }
    };

    /**
     * Object.clone copies every field shallowly. Because the fields are primitives, Strings and
     * Doubles, none of which can be mutated, the copy shares no changeable state with the
     * original. The class implements Cloneable, so the declared CloneNotSupportedException is not
     * thrown here.
     */
    @Override
    public CoursePoint clone() throws CloneNotSupportedException {
        return (CoursePoint)super.clone();
    }

    @Override
    public String toString() {
        // Shows only id and courseId.
        return "CoursePoint{" +
                "id='" + id + '\'' +
                ", courseId='" + courseId + '\'' +
                '}';
    }

    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getFixedMarkId() {
        return fixedMarkId;
    }

    public void setFixedMarkId(int fixedMarkId) {
        this.fixedMarkId = fixedMarkId;
    }
}
