package com.galdarix.uhome.uAnalytics;

/**
 * Report policy of the analytics SDK, read from the manifest's U_ANALYTICS_POLICY. Under the real-time
 * policy the stored events are sent every report interval.
 */
public enum PolicyConst {
    UANALYTICS_REALTIME("1");

    private final String value;

    PolicyConst(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The policy of the manifest value; an unknown or missing value gives the real-time policy.
     */
    public static PolicyConst policyOfValue(String value) {
        for (PolicyConst policy : values()) {
            if (policy.value.equals(value)) {
                return policy;
            }
        }
        return UANALYTICS_REALTIME;
    }
}
