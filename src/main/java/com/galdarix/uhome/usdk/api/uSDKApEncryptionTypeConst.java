package com.galdarix.uhome.usdk.api;

/**
 * Encryption of a Wi-Fi access point as the SDK reports it.
 */
public enum uSDKApEncryptionTypeConst {
    AP_ENCRYPTION_UNKNOWN,
    AP_ENCRYPTION_NONE,
    AP_ENCRYPTION_WEP,
    AP_ENCRYPTION_WPA_WPA2;

    /**
     * The constant of the given name; AP_ENCRYPTION_UNKNOWN for null and unknown names.
     */
    public static uSDKApEncryptionTypeConst getInstance(String name) {
        for (uSDKApEncryptionTypeConst type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return AP_ENCRYPTION_UNKNOWN;
    }
}
