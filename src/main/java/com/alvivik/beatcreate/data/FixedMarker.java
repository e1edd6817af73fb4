/*
 * Holds one marker's data so it can be sent as JSON through Jackson and passed between Android
 * components as a Parcelable. The position is kept twice: a LatLng that Jackson skips, and a
 * TempLatLng copy that Jackson serializes; setPosition keeps the two in step. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. tempPosition and
 * isDeleted are not parcelled, so after a parcel round trip tempPosition is null and isDeleted is
 * false.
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
public class FixedMarker implements Parcelable
{
	private int id = 0;
	private String markerId = "";
	
	private String title = "";
	private String markName = "";
	private String location = "";
	private boolean available = true;
	private int administratorId = 0;
	private int markerType = -1;
	
	/**
	 * Left out of JSON, so coordinates reach JSON only through tempPosition.
	 */
	@JsonIgnore
	private LatLng position;
	
	private TempLatLng tempPosition;
	private boolean isDeleted;
	
	public FixedMarker()
	{
		// Each marker built this way gets a random UUID; Jackson also builds through this
		// constructor, so a markerId in the JSON replaces it through setMarkerId.
		markerId = UUID.randomUUID().toString();
	}
	
	/**
	 * Read order: id, markerId, markName, location, available, administratorId, markerType,
	 * position, title, which matches writeToParcel one for one.
	 */
	protected FixedMarker(Parcel in) 
    {
		id = in.readInt();
		markerId = in.readString();
		setMarkName(in.readString());
		setLocation(in.readString());
		// Reads back the int written as 1 or 0; any nonzero value gives true.
		setAvailable(in.readBoolean());		
		setAdministratorId(in.readInt());
		setMarkerType(in.readInt());
		// Only position is restored, not tempPosition, so tempPosition stays null until
		// setPosition is called.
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
	public LatLng getPosition() {
		return position;
	}
	/**
	 * position must not be null, since its latitude and longitude are read to build the TempLatLng
	 * copy.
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
		dest.writeString(markName);
		dest.writeString(location);
		// The boolean goes out as an int, 1 for true and 0 for false.
		dest.writeInt((available) ? 1 : 0);		
		dest.writeInt(administratorId);
		dest.writeInt(markerType);
		dest.writeParcelable(position, 0);
		dest.writeString(title);
	}
	
	
	/**
	 * Android rebuilds markers from a parcel through this static field.
	 */
	public static final Parcelable.Creator<FixedMarker> CREATOR = new Parcelable.Creator<FixedMarker>() 
	{
		@Override
		public FixedMarker createFromParcel(Parcel in) 
		{
            return new FixedMarker(in);
        }
 
        @Override
        public FixedMarker[] newArray(int size) 
        {
            return new FixedMarker[size];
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

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public int getAdministratorId() {
		return administratorId;
	}

	public void setAdministratorId(int administratorId) {
		this.administratorId = administratorId;
	}

	public int getMarkerType() {
		return markerType;
	}

	public void setMarkerType(int markerType) {
		this.markerType = markerType;
	}
}
