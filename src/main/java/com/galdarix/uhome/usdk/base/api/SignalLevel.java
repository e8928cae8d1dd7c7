/*
 * Maps an RSSI range to a display level and cannot be changed after construction. The constructor
 * stores its three values as given, without checking that rssiMin lies below rssiMax.
 */
package com.galdarix.uhome.usdk.base.api;

/**
 * An RSSI range [rssiMin, rssiMax) and the signal level shown for it.
 */
public class SignalLevel {

    private final int rssiMin;
    private final int rssiMax;
    private final int signalLevel;

    /**
     * With the half-open range, SignalLevel(-70, -60, 2) covers -70 through -61, and -60 belongs
     * to the next range up.
     */
    public SignalLevel(int rssiMin, int rssiMax, int signalLevel) {
        this.rssiMin = rssiMin;
        this.rssiMax = rssiMax;
        this.signalLevel = signalLevel;
    }

    public int getRssiMin() {
        return rssiMin;
    }

    public int getRssiMax() {
        return rssiMax;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    @Override
    public String toString() {
        return "SignalLevel{rssiMin=" + rssiMin + ", rssiMax=" + rssiMax + ", signalLevel=" + signalLevel + '}';
    }
}
