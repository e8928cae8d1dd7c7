package com.galdarix.uhome.usdk.base.api;

/**
 * Link protocol a device speaks, as the native core names it in its notifications.
 */
public enum ProtocolType {
    UWT_DEV,
    BLE_CAE_DEV_EPP,
    BLE_CAE_DEV_EPP_SAFE,
    COAP_CAE_DEV_STD,
    COAP_CAE_DEV_STD_SAFE;

    /**
     * The type named by protocol (either case), null for an unknown or empty name.
     */
    public static ProtocolType getInstance(String protocol) {
        if (protocol != null) {
            for (ProtocolType t : values()) {
                if (t.name().equalsIgnoreCase(protocol.trim())) {
                    return t;
                }
            }
        }
        return null;
    }
}
