package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (see LocationServices): a transition delivered to a fence's pending intent. The
 * intent carries the transition, the triggering request ids (EXTRA_REQUEST_IDS; each one a fence
 * with that id) or an error code; an intent without them is no geofencing event (null).
 */
public class GeofencingEvent {
    public static final String EXTRA_TRANSITION = "standin.gms.geofence.TRANSITION";
    public static final String EXTRA_REQUEST_IDS = "standin.gms.geofence.REQUEST_IDS";
    public static final String EXTRA_ERROR = "standin.gms.geofence.ERROR";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !(intent.hasExtra(EXTRA_TRANSITION) || intent.hasExtra(EXTRA_ERROR))) {
            return null;
        }
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<Geofence> fences = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) {
                fences.add(new Geofence.Builder().setRequestId(id).setCircularRegion(0, 0, 1)
                        .setTransitionTypes(transition > 0 ? transition : Geofence.GEOFENCE_TRANSITION_ENTER).build());
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR, -1), transition, fences);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
