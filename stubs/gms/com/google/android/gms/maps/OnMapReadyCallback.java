// Stand-in for Google Play services' OnMapReadyCallback (the real one needs the Google Play services app); see README.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
