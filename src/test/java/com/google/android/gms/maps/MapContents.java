/*
 * Exposes a map's package-private marker and polyline lists to tests; it lives in the maps package
 * only to reach those fields.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/** Test access to what a stand-in map shows. */
public final class MapContents {
    private MapContents() {
    }

    public static List<Marker> markers(GoogleMap map) {
        return map.markers;
    }

    public static List<Polyline> polylines(GoogleMap map) {
        return map.polylines;
    }
}
