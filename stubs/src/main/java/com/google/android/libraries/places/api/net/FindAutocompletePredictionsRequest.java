package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.LocationBias;

/**
 * Stand-in (see Places).
 */
public final class FindAutocompletePredictionsRequest {
    private final String query;
    private final LocationBias locationBias;

    private FindAutocompletePredictionsRequest(String query, LocationBias locationBias) {
        this.query = query;
        this.locationBias = locationBias;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public LocationBias getLocationBias() {
        return locationBias;
    }

    /**
     * Only query and bias here; the SDK's builder also sets countries, an origin, a session token
     * and a restriction.
     */
    public static final class Builder {
        private String query;
        private LocationBias locationBias;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setLocationBias(LocationBias locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(query, locationBias);
        }
    }
}
