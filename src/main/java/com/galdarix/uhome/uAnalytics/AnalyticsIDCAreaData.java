/*
 * Carries one analytics domain string for AnalysisConfig. The Builder collects it, and build()
 * passes the builder to the public constructor, which copies the domain and leaves it null if it
 * was never set.
 */
package com.galdarix.uhome.uAnalytics;

public final class AnalyticsIDCAreaData {

    private final String analyticsDomain;

    public AnalyticsIDCAreaData(Builder builder) {
        this.analyticsDomain = builder.analyticsDomain;
    }

    public String getAnalyticsDomain() {
        return analyticsDomain;
    }

    public static class Builder {

        private String analyticsDomain;

        public Builder analyticsDomain(String analyticsDomain) {
            this.analyticsDomain = analyticsDomain;
            return this;
        }

        public AnalyticsIDCAreaData build() {
            return new AnalyticsIDCAreaData(this);
        }
    }


}
