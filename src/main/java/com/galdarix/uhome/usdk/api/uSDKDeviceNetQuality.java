package com.galdarix.uhome.usdk.api;

/**
 * Each quality wraps the SignalLevel2 of the same name.
 */
public enum uSDKDeviceNetQuality {
    WEAK(DeviceNetStatus.SignalLevel2.WEAK),
    MIDDLE(DeviceNetStatus.SignalLevel2.MIDDLE),
    GOOD(DeviceNetStatus.SignalLevel2.GOOD),
    STRONG(DeviceNetStatus.SignalLevel2.STRONG)
    ;

    public DeviceNetStatus.SignalLevel2 deviceNetQuality;

    uSDKDeviceNetQuality(DeviceNetStatus.SignalLevel2 deviceNetQuality) {
        this.deviceNetQuality = deviceNetQuality;
    }

    /**
     * An unknown or null name falls back to WEAK.
     */
    static public uSDKDeviceNetQuality getInstance(String value){
        try{
            return uSDKDeviceNetQuality.valueOf(value);
        } catch(Exception e) {
            //ignore
        }
        return WEAK;
    }

    static public uSDKDeviceNetQuality getNetQuality(DeviceNetStatus.SignalLevel2 level) {
        uSDKDeviceNetQuality deviceNetQuality = getInstance(level.name());
        // Enum constants are shared, so this assignment is seen by every holder of the constant.
        deviceNetQuality.deviceNetQuality = level;
        return deviceNetQuality;

    }
}
