/*
 * Holds one course marker's data for JSON through Jackson and for passing as a Parcelable, in the
 * same way as FixedMarker. The position is kept both as a LatLng that Jackson skips and as a
 * TempLatLng copy that Jackson serializes, and setPosition updates both. The Parcel constructor
 * reads fields in the same order writeToParcel writes them. tempPosition and isDeleted are not
 * parcelled, so after a round trip tempPosition is null and isDeleted is false.
 */
package com.alvivik.beatcreate.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvivik.beatlib.data.TempLatLng;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;

import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MapMarker implements Parcelable
{
	private int id = 0;
	private String markerId = "";
	private boolean portMarker = false;
	private int markType = -1;
	/**
	 * Starts at 1 rather than 0; nothing here checks the range.
	 */
	private int orderInCourse = 1;
	private int fixedMarkId = 0;
	
	/**
	 * Excluded from JSON; tempPosition carries the coordinates instead.
	 */
	@JsonIgnore
	private LatLng position;
	
	private TempLatLng tempPosition;	
	
	private String title = "";
	
	private boolean isDeleted;
	
	public MapMarker()
	{
		// Gives each new marker a random UUID; a markerId present in JSON overwrites it after
		// construction.
		markerId = UUID.randomUUID().toString();
	}
	
	protected MapMarker(Parcel in) 
    {
		id = in.readInt();
		markerId = in.readString();
		// readByte takes the int written as 1 or 0, and any nonzero value becomes true.
		portMarker = in.readByte() != 0;
		markType = in.readInt();
		orderInCourse = in.readInt();
		fixedMarkId = in.readInt();
		// tempPosition is not rebuilt here and stays null until setPosition runs.
		position = in.readParcelable(LatLng.class.getClassLoader());
		title = in.readString();
    }
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMarkerId() {
		return markerId;
	}
	public void setMarkerId(String markerId) {
		this.markerId = markerId;
	}
	public boolean isPortMarker() {
		return portMarker;
	}
	public void setPortMarker(boolean portMarker) {
		this.portMarker = portMarker;
	}
	public int getMarkType() {
		return markType;
	}
	public void setMarkType(int markType) {
		this.markType = markType;
	}
	public int getOrderInCourse() {
		return orderInCourse;
	}
	public void setOrderInCourse(int orderInCourse) {
		this.orderInCourse = orderInCourse;
	}
	public int getFixedMarkId() {
		return fixedMarkId;
	}
	public void setFixedMarkId(int fixedMarkId) {
		this.fixedMarkId = fixedMarkId;
	}
	public LatLng getPosition() {
		return position;
	}
	/**
	 * Throws on a null position, because its coordinates are copied into a new TempLatLng.
	 */
	public void setPosition(LatLng position) 
	{
		this.position = position;
		
		TempLatLng temp = new TempLatLng();
		temp.setLatitude(position.latitude);
		temp.setLongitude(position.longitude);
		
		setTempPosition(temp);
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(id);
		dest.writeString(markerId);
		// Written as an int so that the constructor's readByte can read it back.
		dest.writeInt(((portMarker) ? 1 : 0));
		dest.writeInt(markType);
		dest.writeInt(orderInCourse);
		dest.writeInt(fixedMarkId);
		dest.writeParcelable(position, 0);
		dest.writeString(title);
	}
	
	
	public static final Parcelable.Creator<MapMarker> CREATOR = new Parcelable.Creator<MapMarker>() 
	{
		@Override
		public MapMarker createFromParcel(Parcel in) 
		{
            return new MapMarker(in);
        }
 
        @Override
        public MapMarker[] newArray(int size) 
        {
            return new MapMarker[size];
        }
    };

	public TempLatLng getTempPosition() {
		return tempPosition;
	}

	public void setTempPosition(TempLatLng tempPosition) {
		this.tempPosition = tempPosition;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
}
