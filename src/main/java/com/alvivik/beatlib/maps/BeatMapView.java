/*
 * A MapView that keeps touches on the map while a finger is down, so scrolling parents do not
 * steal pan gestures.
 */
package com.alvivik.beatlib.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

public class BeatMapView extends MapView {
    public BeatMapView(Context context) {
        super(context);
    }

    public BeatMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeatMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BeatMapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // From the first touch until lift-off the parent may not intercept, so a scrolling
                // container cannot take over a map drag.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
                // Allow the parent to intercept touch events once again.
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Handle MapView's touch events.
        super.dispatchTouchEvent(ev);
        // The event counts as handled whatever the MapView returned, so touches never fall through
        // to views below the map.
        return true;
    }
}
