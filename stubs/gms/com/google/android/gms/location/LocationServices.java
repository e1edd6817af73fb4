// Stand-in for Google Play services' LocationServices (the real one needs the Google Play services app); see README.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

/** Entry points to the stand-in location clients, which read Android's GPS provider. */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
