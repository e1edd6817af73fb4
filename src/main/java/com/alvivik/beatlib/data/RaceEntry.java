/*
 * Holds one sailor's entry in a race, linking race, sailor and boat ids with a boat object and an
 * experience string. Jackson fills it through the no-argument constructor and setters and ignores
 * unknown JSON properties. The Parcel constructor and writeToParcel carry the fields in one shared
 * order, and Race rebuilds its list of these through CREATOR.
 */
package com.alvivik.beatlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RaceEntry implements Parcelable {
	
	private int entryId;
	private int raceId;
	private int sailorId;
	private int boatId;
    private User sailor;
	private Boat boat;
	private String sailorExperience;
	
	public RaceEntry(){}
	
	public int getEntryId() {
		return entryId;
	}
	public void setEntryId(int entryId) {
		this.entryId = entryId;
	}
	public int getRaceId() {
		return raceId;
	}
	public void setRaceId(int raceId) {
		this.raceId = raceId;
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
	public String getSailorExperience() {
		return sailorExperience;
	}
	public void setSailorExperience(String sailorExperience) {
		this.sailorExperience = sailorExperience;
	}

	/**
	 * Reads four ints, then the boat, then the experience string, in the order writeToParcel
	 * writes them; any change to one method needs the same change to the other.
	 */
	public RaceEntry(Parcel in){
		this.entryId = in.readInt();
		this.raceId = in.readInt();
		this.sailorId = in.readInt();
		this.boatId = in.readInt();
		// Boat's class loader lets Android resolve the nested Parcelable; a boat written as null
		// comes back null.
		this.boat = in.readParcelable(Boat.class.getClassLoader());
		this.sailorExperience = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(entryId);
		dest.writeInt(raceId);
		dest.writeInt(sailorId);
		dest.writeInt(boatId);
		dest.writeParcelable(boat, 0);
		dest.writeString(sailorExperience);
	}
	
	@Override
	public String toString(){
		return "Results{entryId=" + "\'" + entryId + "\'" 
		                + ", sailorId=\'" + sailorId + "\'"
						+ ", raceId=\'" + raceId + "\'"
						+ "}";
	}

	/**
	 * Race's Parcel constructor passes this to readTypedList to rebuild its entries list.
	 */
	public static final Parcelable.Creator CREATOR
    	= new Parcelable.Creator() {
			public RaceEntry createFromParcel(Parcel in) {
			    return new RaceEntry(in);
			}
			
			public RaceEntry[] newArray(int size) {
			    return new RaceEntry[size];
			}
		};

}
