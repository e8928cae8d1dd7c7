package com.google.android.gms.location;

/**
 * Stand-in (see LocationServices): a circular fence with its request id and transitions.
 */
public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionTypes;

    /**
     * Geofence is a class in this stub, where Play services declares it as an interface.
     */
    private Geofence(Builder builder) {
        requestId = builder.requestId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expirationDuration = builder.expirationDuration;
        transitionTypes = builder.transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getTransitionTypes() {
        return transitionTypes;
    }

    @Override
    public String toString() {
        return "Geofence{" + requestId + " @" + latitude + "," + longitude + " r=" + radius
                + " transitions=" + transitionTypes + " expires=" + expirationDuration + "}";
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        /**
         * The default never expires, so build succeeds without setExpirationDuration; the Play
         * services builder throws when no expiration has been set.
         */
        private long expirationDuration = NEVER_EXPIRE;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null || radius <= 0 || transitionTypes == 0) {
                throw new IllegalArgumentException("Geofence needs a request id, a region and transition types");
            }
            return new Geofence(this);
        }
    }
}
