package com.galdarix.uhome.usdk.api;

/**
 * Wi-Fi link quality a device reports, from its quality level number (1 best to 4 worst).
 */
public enum uSDKDeviceNetQualityLevel {
    uSDKDeviceNetQualityLevelUnKnown(0),
    uSDKDeviceNetQualityLevelExcellent(1),
    uSDKDeviceNetQualityLevelGood(2),
    uSDKDeviceNetQualityLevelQualified(3),
    uSDKDeviceNetQualityLevelPoor(4);

    private final int level;

    uSDKDeviceNetQualityLevel(int level) {
        this.level = level;
    }

    /**
     * The constant of a quality level number; UnKnown for numbers outside 1 to 4.
     */
    public static uSDKDeviceNetQualityLevel getNetworkQualityState(int level) {
        for (uSDKDeviceNetQualityLevel quality : values()) {
            if (quality.level == level) {
                return quality;
            }
        }
        return uSDKDeviceNetQualityLevelUnKnown;
    }
}
