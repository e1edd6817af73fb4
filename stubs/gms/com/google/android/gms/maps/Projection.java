// Stand-in for Google Play services' Projection (the real one needs the Google Play services app); see README.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Web Mercator with 256-px tiles: at zoom z the world is 256 * 2^z px wide, and the camera target
 * is the centre of the view. A snapshot of the camera and view size when it was made.
 */
public final class Projection {

    private final double centreX;
    private final double centreY;
    private final double scale;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.centreX = worldX(target.longitude);
        this.centreY = worldY(target.latitude);
        this.scale = 256.0 * Math.pow(2.0, zoom);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - centreX;
        if (dx > 0.5) dx -= 1.0;      // the nearer copy of the world
        if (dx < -0.5) dx += 1.0;
        double dy = worldY(location.latitude) - centreY;
        return new Point((int) Math.round(width / 2.0 + dx * scale),
                (int) Math.round(height / 2.0 + dy * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centreX + (point.x - width / 2.0) / scale;
        double y = centreY + (point.y - height / 2.0) / scale;
        return toLatLng(x, Math.max(0.0, Math.min(1.0, y)));
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top (about 85 N). */
    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng toLatLng(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360.0 - 180.0);
    }
}
