// Stand-in for Google Play services' UiSettings (the real one needs the Google Play services app); see README.
package com.google.android.gms.maps;

/** Only remembers the setting: the stand-in map draws no toolbar. */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
