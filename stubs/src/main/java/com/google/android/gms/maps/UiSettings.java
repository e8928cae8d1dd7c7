package com.google.android.gms.maps;

/**
 * Stand-in (see GoogleMap): the map's control switches.
 */
public final class UiSettings {
    /**
     * Only stored here; the SDK applies them to the map.
     */
    private boolean myLocationButtonEnabled = true;
    private boolean zoomGesturesEnabled = true;

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
