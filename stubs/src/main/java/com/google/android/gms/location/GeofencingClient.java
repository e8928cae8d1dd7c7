package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (see LocationServices): keeps the fences added with each pending intent, in the
 * process (one table for all clients, as the service has one). There is no location feed, so no
 * transition is raised by itself; GeofencingEvent reads the extras of a delivered transition.
 */
public class GeofencingClient {

    private static final Map<PendingIntent, Map<String, Geofence>> FENCES = new LinkedHashMap<>();

    GeofencingClient(Context context) {
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (FENCES) {
            Map<String, Geofence> fences = FENCES.get(pendingIntent);
            if (fences == null) {
                fences = new LinkedHashMap<>();
                FENCES.put(pendingIntent, fences);
            }
            for (Geofence geofence : request.getGeofences()) {
                fences.put(geofence.getRequestId(), geofence);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (FENCES) {
            FENCES.remove(pendingIntent);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (FENCES) {
            for (Map<String, Geofence> fences : FENCES.values()) {
                fences.keySet().removeAll(requestIds);
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * The fences registered now, in the order they were added.
     */
    public static List<Geofence> registered() {
        List<Geofence> all = new ArrayList<>();
        synchronized (FENCES) {
            for (Map<String, Geofence> fences : FENCES.values()) {
                all.addAll(fences.values());
            }
        }
        return all;
    }
}
