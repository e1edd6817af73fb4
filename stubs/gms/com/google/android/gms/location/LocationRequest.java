// Stand-in for Google Play services' LocationRequest (the real one needs the Google Play services app); see README.
package com.google.android.gms.location;

/** Only carries its values: the stand-in clients make no location requests. */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;
    private long fastestInterval;
    private int priority;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public String toString() {
        return "LocationRequest{interval=" + interval + ", fastestInterval=" + fastestInterval
                + ", priority=" + priority + "}";
    }
}
