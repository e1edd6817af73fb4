/*
 * Holds one boat record that Jackson fills from JSON or that travels between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor move nine scalar fields in one fixed
 * order, with booleans as 1 or 0, so the two must be changed together. The nested handicapDef and
 * handicapSystemDef objects are not in the parcel. After unparcelling, only the int fields
 * handicapDefId and handicapSystem are kept, and both objects are null.
 */
package com.alvivik.beatlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvivik.beatlib.data.boats.HandicapDef;
import com.alvivik.beatlib.data.boats.HandicapSystem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Unknown JSON keys are skipped, so extra keys in the input do not make fromJson or any other
 * Jackson read fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Boat implements Parcelable {

    private int boatId;
    private int sailorId;
    private String boatType;
    private String sailNumber;
    private boolean currentBoat;
    private int handicapDefId;
    private HandicapDef handicapDef;
    private String equipmentType;
    /**
     * These defaults hold for the no-arg constructor and for JSON that omits the key: a boat
     * starts active, with handicapSystem 0.
     */
    private boolean active = true;
    private int handicapSystem = 0;
    private HandicapSystem handicapSystemDef;

    public Boat() {

    }

    /**
     * Each read must match the type and position of the matching write in writeToParcel; reading
     * one field out of order shifts every later value.
     */
    public Boat(Parcel in) {
        boatId = in.readInt();
        sailorId = in.readInt();
        boatType = in.readString();
        sailNumber = in.readString();
        // Booleans travel as ints: 1 reads as true and any other value reads as false.
        currentBoat = in.readInt() == 1;
        handicapDefId = in.readInt();
        equipmentType = in.readString();
        active = in.readInt() == 1;
        handicapSystem = in.readInt();
    }

    public int getBoatId() {
        return boatId;
    }

    public void setBoatId(int boatId) {
        this.boatId = boatId;
    }

    public int getSailorId() {
        return sailorId;
    }

    public void setSailorId(int sailorId) {
        this.sailorId = sailorId;
    }

    public String getBoatType() {
        return boatType;
    }

    public void setBoatType(String boatType) {
        this.boatType = boatType;
    }

    public String getSailNumber() {
        return sailNumber;
    }

    public void setSailNumber(String sailNumber) {
        this.sailNumber = sailNumber;
    }

    public boolean isCurrentBoat() {
        return currentBoat;
    }

    public void setCurrentBoat(boolean isCurrentBoat) {
        this.currentBoat = isCurrentBoat;
    }

    public int getHandicapDefId() {
        return handicapDefId;
    }

    public void setHandicapDefId(int handicapDefId) {
        this.handicapDefId = handicapDefId;
    }

    public HandicapDef getHandicapDef() {
        return handicapDef;
    }

    public void setHandicapDef(HandicapDef handicapDef) {
        this.handicapDef = handicapDef;
    }

    public String getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(String equipmentType) {
        this.equipmentType = equipmentType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here sets the parcel layout shared with the Parcel constructor; flags are ignored.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt(boatId);
        out.writeInt(sailorId);
        out.writeString(boatType);
        out.writeString(sailNumber);
        out.writeInt(currentBoat ? 1:0);
        out.writeInt(handicapDefId);
        out.writeString(equipmentType);
        out.writeInt(active ? 1:0);
        out.writeInt(handicapSystem);

    }

    /**
     * Parcel.readParcelable uses this to rebuild instances through the Parcel constructor, for
     * example when a Lap carries its Boat.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Boat createFromParcel(Parcel in) {
            return new Boat(in);
        }

        public Boat[] newArray(int size) {
            return new Boat[size];
        }
    };

    @Override
    public String toString() {
        // Includes only boatId, sailorId, boatType and handicapSystem.
        return "Results{" +
                "boatId='" + boatId + '\'' +
                ", sailorId='" + sailorId + '\'' +
                ", boatType='" + boatType + '\'' +
                ", handicapSystem ='" + handicapSystem + '\'' +
                '}';
    }

    /**
     * Builds a new ObjectMapper on each call and maps keys to setters by property name. Malformed
     * JSON or a type mismatch surfaces as an IOException, since Jackson's processing exceptions
     * extend it.
     */
    public static Boat fromJson(String json) throws IOException {
        // convert JSON string back to object
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(json, Boat.class);
    }

    public int getHandicapSystem() {
        return handicapSystem;
    }

    public void setHandicapSystem(int handicapSystem) {
        this.handicapSystem = handicapSystem;
    }

    public HandicapSystem getHandicapSystemDef() {
        return handicapSystemDef;
    }

    public void setHandicapSystemDef(HandicapSystem handicapSystemDef) {
        this.handicapSystemDef = handicapSystemDef;
    }
}
