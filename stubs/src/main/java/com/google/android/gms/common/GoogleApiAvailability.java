package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (play-services-base, served only by
 * Google's own repository). The location, maps and places stand-ins of this build answer in its
 * place, so the services count as available.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return context != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
