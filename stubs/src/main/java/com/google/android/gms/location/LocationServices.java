package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for the Play services location API (play-services-location, served only by Google's
 * own repository): the fused location client over the platform's LocationManager and a geofencing
 * client that keeps the registered fences.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
