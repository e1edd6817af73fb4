package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * A route as the server returns it: the points in the requested order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RouteOverview {

    /**
     * Starts empty, so a new overview can be read without a null check.
     */
    private ArrayList<RouteDef> route = new ArrayList<>();

    public RouteOverview() {
    }

    public ArrayList<RouteDef> getRoute() {
        return route;
    }

    public void setRoute(ArrayList<RouteDef> route) {
        this.route = route;
    }
}
