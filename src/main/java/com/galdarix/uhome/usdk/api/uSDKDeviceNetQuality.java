/*
 * Four signal-quality constants, each carrying a SignalLevel2, with lookups by name or by level
 * that default to WEAK.
 */
package com.galdarix.uhome.usdk.api;

import app.alarm.SignalLevel2;

public enum uSDKDeviceNetQuality {
    WEAK(SignalLevel2.WEAK),
    MIDDLE(SignalLevel2.MIDDLE),
    GOOD(SignalLevel2.GOOD),
    STRONG(SignalLevel2.STRONG)
    ;

    public SignalLevel2 deviceNetQuality;

    uSDKDeviceNetQuality(SignalLevel2 deviceNetQuality) {
        this.deviceNetQuality = deviceNetQuality;
    }

    /**
     * An unknown or null name makes valueOf throw, and the catch turns that into WEAK.
     */
    static public uSDKDeviceNetQuality getInstance(String value){
        try{
            return uSDKDeviceNetQuality.valueOf(value);
        } catch(Exception e) {
            //ignore
        }
        return WEAK;
    }

    static public uSDKDeviceNetQuality getNetQuality(SignalLevel2 level) {
        uSDKDeviceNetQuality deviceNetQuality = getInstance(level.name());
        // Writes into the shared enum constant, so every holder of that constant sees the new
        // level; a level without a matching name also rewrites WEAK.
        deviceNetQuality.deviceNetQuality = level;
        return deviceNetQuality;

    }
}
