/*
 * Each step carries a fixed, readable description, which callers get through getStateDescription
 * or the public field.
 */
package com.galdarix.uhome.usdk.bind;

/**
 * The steps a bind reports, in the order they usually come.
 */
public enum BindProgress {
    /**
     * Declaration order sets ordinal(), so inserting a constant shifts the ordinal of every later
     * one.
     */
    CONNECT_DEVICE("connecting to the device"),
    START_NETWORKING_MODE("starting the networking mode"),
    START_NETWORKING("starting networking"),
    SEND_CONFIG_INFO("sending the config info"),
    VERIFICATION("verifying"),
    START_BIND_SLAVE_DEVICE("starting to bind the slave device"),
    BIND_START_PAIRING("pairing"),
    BIND_PAIRED("paired"),
    BIND_DEVICE("binding the device"),
    BIND_DEVICE_SUCCESS("device bound"),
    BIND_DEVICE_FAILURE("binding the device failed"),
    BIND_PROGRESS_CONNECT_FAILURE("connecting to the device failed");

    /**
     * The field is public and final, so reading it directly and calling getStateDescription give
     * the same text.
     */
    public final String stateDescription;

    BindProgress(String stateDescription) {
        this.stateDescription = stateDescription;
    }

    public String getStateDescription() {
        return stateDescription;
    }
}
