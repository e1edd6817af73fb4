// Stand-in for Google Play services' GoogleMap (the real one needs the Google Play services app); see README.
package com.google.android.gms.maps;

import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one stand-in MapView: camera, markers, polylines and listeners. Use it on the main
 * thread. Every change that shows redraws the view.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        /** Return true to consume the click; false also centres the camera on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    static final float MIN_ZOOM = 0f;
    static final float MAX_ZOOM = 21f;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    /** Drawing order: later entries on top. */
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            redraw();
        }
    };
    private int nextMarkerId;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean myLocationEnabled;
    OnMarkerClickListener markerClickListener;
    OnMapLongClickListener mapLongClickListener;
    OnMarkerDragListener markerDragListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored: the real map draws a my-location layer and throws SecurityException without
        // location permission, but this stub draws nothing and checks no permission.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            target = update.target;
            zoom = clampZoom(update.zoom);
        } else {
            int w = update.width;
            int h = update.height;
            if (w == 0) {
                w = view.getWidth();
                h = view.getHeight();
                if (w == 0 || h == 0) {
                    throw new IllegalStateException("the map view has no size yet (not laid out); "
                            + "use newLatLngBounds(bounds, width, height, padding)");
                }
            }
            fit(update.bounds, w, h, update.padding);
        }
        redraw();
    }

    /** Centres the bounds and picks the largest zoom at which they fit in w x h less padding. */
    private void fit(LatLngBounds bounds, int w, int h, int padding) {
        double west = Projection.worldX(bounds.southwest.longitude);
        double spanX = Projection.worldX(bounds.northeast.longitude) - west;
        if (spanX < 0) spanX += 1.0;
        double top = Projection.worldY(bounds.northeast.latitude);
        double spanY = Projection.worldY(bounds.southwest.latitude) - top;
        double availW = Math.max(1, w - 2 * padding);
        double availH = Math.max(1, h - 2 * padding);
        double pxPerWorld = Math.min(spanX > 0 ? availW / spanX : Double.POSITIVE_INFINITY,
                spanY > 0 ? availH / spanY : Double.POSITIVE_INFINITY);
        zoom = Double.isInfinite(pxPerWorld) ? MAX_ZOOM
                : clampZoom((float) (Math.log(pxPerWorld / 256.0) / Math.log(2.0)));
        target = Projection.toLatLng(west + spanX / 2, top + spanY / 2);
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers, redraw);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, polylines, redraw);
        polylines.add(line);
        redraw();
        return line;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
        redraw();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /** A tap on a marker: the listener, and unless it consumed the click, centre on the marker. */
    void clickMarker(Marker marker) {
        // On an unconsumed click the real map animates the camera to the marker and opens its info
        // window; this stub only jumps the target there.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            target = marker.getPosition();
            redraw();
        }
    }

    private void redraw() {
        // A call off the main thread still works here by posting the invalidate, while the real
        // map throws when called from another thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.invalidate();
        } else {
            view.postInvalidate();
        }
    }
}
