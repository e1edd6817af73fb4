/*
 * Holds a handicap system's id and name as a Jackson bean; id stays 0 and name null until they are
 * set or read from JSON.
 */
package com.alvivik.beatlib.data.boats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A handicap system, such as Portsmouth Yardstick.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HandicapSystem {

    private int id;
    private String name;

    public HandicapSystem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
