/*
 * Maps a Bluetooth RSSI reading onto five levels, from 5 for excellent down to 1 for veryPoor.
 * Each constant's range [rssiMin, rssiMax) starts as 0 in both bounds and must be set through
 * amendBLESignalLevel before of can match it. Until then, of returns good for every rssi at or
 * above -100.
 */
package com.galdarix.uhome.usdk.base.api;

import com.galdarix.library.common.logger.uSDKLogger;

public enum BLESignalLevel {
    excellent(5),
    good(4),
    average(3),
    poor(2),
    veryPoor(1),
    ;

    private final int signalLevel;
    /**
     * Mutable state on a shared enum constant, so an amend changes the range for every caller;
     * rssiMin is inclusive and rssiMax exclusive.
     */
    private int rssiMax;
    private int rssiMin;

    BLESignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public int getRssiMax() {
        return rssiMax;
    }

    public int getRssiMin() {
        return rssiMin;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    /**
     * Looks up the constant by its level number and overwrites both bounds as given, with no
     * ordering or overlap check; an unknown level such as 6 is logged and ignored.
     */
    public static void amendBLESignalLevel(int rssiMax, int rssiMin, int level) {
        BLESignalLevel signalLevel = null;
        for(BLESignalLevel levelItem : values()) {
            if(levelItem.signalLevel == level) {
                signalLevel = levelItem;
                break;
            }
        }
        if(signalLevel == null) {
            uSDKLogger.w("BLESignalLevel: amend not found by level = %d", level);
            return;
        }
        signalLevel.rssiMax = rssiMax;
        signalLevel.rssiMin = rssiMin;
        uSDKLogger.d("BLESignalLevel: %s", signalLevel);
    }

    public static BLESignalLevel of(int rssi) {
        // Below -100 is always veryPoor, whatever ranges were amended.
        if (rssi < -100) return veryPoor;
        BLESignalLevel signalLevel = null;
        // values() runs from excellent to veryPoor, so overlaps go to the higher level: rssi -60
        // with excellent [-60, 0) and good [-70, -50) gives excellent.
        for(BLESignalLevel levelItem : BLESignalLevel.values()) {
            if((rssi >= levelItem.rssiMin) && (rssi < levelItem.rssiMax)) {
                signalLevel = levelItem;
                break;
            }
        }
        if(signalLevel != null) {
            return signalLevel;
        } else {
            uSDKLogger.d("BLESignalLevel: rssi = %d to BLESignalLevel use default good!", rssi);
            return good;
        }
    }

    @Override
    public String toString() {
        return name() + ":[" + rssiMin + ", " + rssiMax + ')' + ": " + signalLevel ;
    }
}
