package com.galdarix.uhome.usdk.base.api;

/**
 * Application-level protocol of a device.
 */
public enum AppProtocolType {
    APP_PROT_STD,
    APP_PROT_SIXID;

    /**
     * The type of name, null when no type has that name.
     */
    public static AppProtocolType fromName(String name) {
        for (AppProtocolType t : values()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }
}
