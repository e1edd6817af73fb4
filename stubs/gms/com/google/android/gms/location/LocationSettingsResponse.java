// Stand-in for Google Play services' LocationSettingsResponse (the real one needs the Google Play services app); see README.
package com.google.android.gms.location;

/** The success value of SettingsClient.checkLocationSettings; it carries nothing. */
public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
