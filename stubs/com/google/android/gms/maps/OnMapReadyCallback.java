/* Stand-in for Google Maps (Google Play services), which this host lacks: it draws nothing and keeps only what the map would show. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
