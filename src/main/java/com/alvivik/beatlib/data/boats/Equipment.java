package com.alvivik.beatlib.data.boats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A kind of equipment a boat can be (Boat.equipmentType), as the server lists them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Equipment {

    private int id;
    private String equipmentType;

    public Equipment() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(String equipmentType) {
        this.equipmentType = equipmentType;
    }
}
