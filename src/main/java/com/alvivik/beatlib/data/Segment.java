/*
 * Pairs a list of RouteDef points with a distance for that stretch, as a plain Jackson bean that
 * skips unknown JSON properties.
 */
package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Segment {
    private ArrayList<RouteDef> points = new ArrayList<RouteDef>();
    /**
     * A boxed Double that starts at 0.0, so the getter returns 0.0 rather than null unless null is
     * set explicitly.
     */
    private Double segDistance = 0.0d;

    public Segment (){
    }

    public ArrayList<RouteDef> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<RouteDef> points) {
        this.points = points;
    }

    public Double getSegDistance() {
        return segDistance;
    }

    public void setSegDistance(Double segDistance) {
        this.segDistance = segDistance;
    }
}
