package com.google.android.gms.location;

/**
 * Stand-in (see LocationServices): the priority constant the app passes.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = Priority.PRIORITY_HIGH_ACCURACY;

    private LocationRequest() {
    }
}
