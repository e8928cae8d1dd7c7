/*
 * Pairs each bind or config status with the numeric code used to report it and a readable
 * description, and fromCode looks a status up by that code.
 */
package app.config.pair;

/**
 * Bind and config states a device or the cloud reports by number. fromCode gives null for a
 * number that names none of them.
 */
public enum BindStatus2 {
    BINDING(1000, "binding"),
    USER_AUTHORIZATION(4000, "waiting for the user's authorization"),
    NETWORK_ERROR(4001, "network error"),
    QUERY_RESULT_FAILED(4002, "query of the bind result failed"),
    BLE_ERROR(4004, "BLE error"),
    CONFIG_TIMEOUT(4005, "config timed out"),
    /**
     * Codes are compared as whole numbers, so 40010 is its own status and does not match 4001
     * (NETWORK_ERROR).
     */
    FOTA_ACCEPTED_FIRST(40010, "firmware upgrade accepted, first stage"),
    FOTA_ACCEPTED_SECOND(40011, "firmware upgrade accepted, second stage"),
    FOTA_ACCEPTED_THIRD(40012, "firmware upgrade accepted, third stage"),
    BIND_TIMEOUT(5000, "bind timed out"),
    BIND_DELAY(60006, "bind delayed"),
    BIND_RETRY_REQUIRED(60010, "bind must be retried");

    public final int code;
    public final String description;

    BindStatus2(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Linear scan over values() that returns the first exact match. For example, fromCode(4005)
     * gives CONFIG_TIMEOUT and fromCode(4003) gives null.
     */
    public static BindStatus2 fromCode(int code) {
        for (BindStatus2 status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
