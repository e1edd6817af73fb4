// Stand-in for Google Play services' Marker (the real one needs the Google Play services app); see README.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.List;

/**
 * A marker on a stand-in GoogleMap, drawn with the bottom centre of its icon at its position.
 * Changes that show on the map run the map's redraw.
 */
public final class Marker {

    private final String id;
    private final List<? super Marker> owner;
    private final Runnable onChange;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean draggable;
    private Object tag;

    /** Made by the stand-in GoogleMap.addMarker: owner is the map's marker list, onChange its redraw. */
    public Marker(String id, MarkerOptions options, List<? super Marker> owner, Runnable onChange) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.id = id;
        this.owner = owner;
        this.onChange = onChange;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.draggable = options.draggable;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("position must not be null");
        }
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    /** The icon as drawn (null means the plain default pin); for the stand-in MapView. */
    public Bitmap getIconBitmap(Resources res) {
        return icon == null ? null : icon.toBitmap(res);
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " title=" + title + "}";
    }
}
