/*
 * Carries the cloud-provided settings for discovering BLE devices by signal strength. These are an
 * on/off flag, an RSSI value for the first thirty minutes and a threshold for later, an averaging
 * interval, and a map of named signal-level ranges. The JSON library fills each field through its
 * JSONField name, which equals the field name, so renaming a field alone does not change the key
 * it is read from. The getters and setters only read and write these fields and apply no checks.
 */
package com.galdarix.uhome.usdk.base.api;

import com.galdarix.library.json.annotation.JSONField;

import java.util.Map;

/**
 * The cloud's RSSI strategy for discovering BLE devices: thresholds, the averaging interval and
 * the signal level ranges.
 */
public class BLERSSIStrategy {

    /**
     * Defaults to false when the JSON omits the key.
     */
    @JSONField(name = "openWifiAndBLESignalStrategy")
    private boolean openWifiAndBLESignalStrategy;
    @JSONField(name = "bleDiscoverDevBefore30MinsRSSI")
    private int bleDiscoverDevBefore30MinsRSSI;
    @JSONField(name = "bleDiscoverDevAfter30MinsRSSIThreshold")
    private int bleDiscoverDevAfter30MinsRSSIThreshold;
    /**
     * Held as a long, unlike the two RSSI values, and left at 0 when the key is absent.
     */
    @JSONField(name = "bleRSSIAvgValueCalculateInterval")
    private long bleRSSIAvgValueCalculateInterval;
    /**
     * Keyed by string, with each value a SignalLevel range. It stays null when the key is absent,
     * so callers must check before iterating.
     */
    @JSONField(name = "bleSignalLevel")
    private Map<String, SignalLevel> bleSignalLevel;

    public int getBleDiscoverDevBefore30MinsRSSI() {
        return bleDiscoverDevBefore30MinsRSSI;
    }

    public void setBleDiscoverDevBefore30MinsRSSI(int value) {
        this.bleDiscoverDevBefore30MinsRSSI = value;
    }

    public int getBleDiscoverDevAfter30MinsRSSIThreshold() {
        return bleDiscoverDevAfter30MinsRSSIThreshold;
    }

    public void setBleDiscoverDevAfter30MinsRSSIThreshold(int value) {
        this.bleDiscoverDevAfter30MinsRSSIThreshold = value;
    }

    public long getBleRSSIAvgValueCalculateInterval() {
        return bleRSSIAvgValueCalculateInterval;
    }

    public void setBleRSSIAvgValueCalculateInterval(long value) {
        this.bleRSSIAvgValueCalculateInterval = value;
    }

    public Map<String, SignalLevel> getBleSignalLevel() {
        return bleSignalLevel;
    }

    /**
     * Stores the given map reference as is, so later changes the caller makes to that map are seen
     * here.
     */
    public void setBleSignalLevel(Map<String, SignalLevel> bleSignalLevel) {
        this.bleSignalLevel = bleSignalLevel;
    }

    public boolean isOpenWifiAndBLESignalStrategy() {
        return openWifiAndBLESignalStrategy;
    }

    public void setOpenWifiAndBLESignalStrategy(boolean value) {
        this.openWifiAndBLESignalStrategy = value;
    }

    @Override
    public String toString() {
        // Prints four of the five settings, because the open-strategy flag is not included in the
        // output.
        return "BLERSSIStrategy{before30Mins=" + bleDiscoverDevBefore30MinsRSSI + ", after30MinsThreshold="
                + bleDiscoverDevAfter30MinsRSSIThreshold + ", avgInterval=" + bleRSSIAvgValueCalculateInterval
                + ", signalLevel=" + bleSignalLevel + '}';
    }

    /**
     * One signal level range of the strategy.
     */
    public static class SignalLevel {
        /**
         * The upper and lower RSSI bounds of one level range, read from rssiMax and rssiMin, with
         * signalLevel naming the level that range maps to.
         */
        @JSONField(name = "rssiMax")
        public int rssiMax;
        @JSONField(name = "rssiMin")
        public int rssiMin;
        @JSONField(name = "signalLevel")
        public int signalLevel;

        @Override
        public String toString() {
            return "SignalLevel{rssiMax=" + rssiMax + ", rssiMin=" + rssiMin + ", signalLevel=" + signalLevel + '}';
        }
    }
}
