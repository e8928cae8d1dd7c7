package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in (see GoogleMap): camera moves; bounds centre the camera on the box.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(new CameraPosition(latLng, -1));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Padding ignored, zoom kept; the SDK zooms to fit.
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), -1));
    }
}
