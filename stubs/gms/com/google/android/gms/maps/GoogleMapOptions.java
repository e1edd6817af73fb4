// Stand-in for Google Play services' GoogleMapOptions (the real one needs the Google Play services app); see README.
package com.google.android.gms.maps;

/** Carries no options: the stand-in map has none. */
public final class GoogleMapOptions {
}
