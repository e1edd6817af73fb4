// Stand-in for Google Play services' Polyline (the real one needs the Google Play services app); see README.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on a stand-in GoogleMap. Changes that show on the map run the map's redraw. */
public final class Polyline {

    private final List<? super Polyline> owner;
    private final Runnable onChange;
    private List<LatLng> points;
    private final float width;
    private int color;

    /** Made by the stand-in GoogleMap.addPolyline: owner is the map's line list, onChange its redraw. */
    public Polyline(PolylineOptions options, List<? super Polyline> owner, Runnable onChange) {
        this.owner = owner;
        this.onChange = onChange;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
    }

    /** The list is copied, so later changes to the caller's list do not show. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        onChange.run();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setColor(int color) {
        this.color = color;
        onChange.run();
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }
}
