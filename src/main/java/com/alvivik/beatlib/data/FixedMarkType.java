package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A kind of fixed mark, such as a buoy, as the server lists them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FixedMarkType {

    private int id;
    private String fixedMarkType;

    public FixedMarkType() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFixedMarkType() {
        return fixedMarkType;
    }

    public void setFixedMarkType(String fixedMarkType) {
        this.fixedMarkType = fixedMarkType;
    }
}
