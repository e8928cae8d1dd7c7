package com.google.android.gms.maps;

/**
 * Stand-in (see GoogleMap).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
