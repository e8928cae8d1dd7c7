package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

/**
 * Stand-in for the Places SDK (com.google.android.libraries.places:places, served only by
 * Google's own repository): a client that searches places with the platform's Geocoder.
 */
public final class Places {

    private static volatile String apiKey;

    private Places() {
    }

    public static void initializeWithNewPlacesApiEnabled(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient(context);
    }
}
