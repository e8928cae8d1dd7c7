/*
 * Holds the cloud's quick-connect RSSI settings as read from JSON. Each field is bound by
 * @JSONField to a key of the same name, and the class is a plain mutable holder with a getter and
 * setter per field. Nothing here checks or derives values. A key absent from the JSON leaves its
 * field at 0 or false, so readers must treat 0 as a possible value.
 */
package com.galdarix.uhome.usdk.base.api;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The cloud's RSSI strategy for quick-connect devices.
 */
public class QCRSSIStrategy {

    /**
     * The getter uses the is- prefix, as Java bean rules expect for a boolean, while the other
     * values have get- accessors.
     */
    @JSONField(name = "openQCSignalStrategy")
    private boolean openQCSignalStrategy;
    @JSONField(name = "qcDiscoverDevBefore30MinsRSSI")
    private int qcDiscoverDevBefore30MinsRSSI;
    @JSONField(name = "qcDiscoverDevAfter30MinsRSSIThreshold")
    private int qcDiscoverDevAfter30MinsRSSIThreshold;
    /**
     * This is the only long field. Its unit is not fixed by this class, which stores and returns
     * the value unchanged.
     */
    @JSONField(name = "qcRSSIAvgValueCalculateInterval")
    private long qcRSSIAvgValueCalculateInterval;
    @JSONField(name = "qcRSSIAddPoint")
    private int qcRSSIAddPoint;
    @JSONField(name = "qcRSSISubtractPoint")
    private int qcRSSISubtractPoint;

    public int getQcDiscoverDevBefore30MinsRSSI() {
        return qcDiscoverDevBefore30MinsRSSI;
    }

    public void setQcDiscoverDevBefore30MinsRSSI(int value) {
        this.qcDiscoverDevBefore30MinsRSSI = value;
    }

    public int getQcDiscoverDevAfter30MinsRSSIThreshold() {
        return qcDiscoverDevAfter30MinsRSSIThreshold;
    }

    public void setQcDiscoverDevAfter30MinsRSSIThreshold(int value) {
        this.qcDiscoverDevAfter30MinsRSSIThreshold = value;
    }

    public long getQcRSSIAvgValueCalculateInterval() {
        return qcRSSIAvgValueCalculateInterval;
    }

    public void setQcRSSIAvgValueCalculateInterval(long value) {
        this.qcRSSIAvgValueCalculateInterval = value;
    }

    public int getQcRSSIAddPoint() {
        return qcRSSIAddPoint;
    }

    public void setQcRSSIAddPoint(int value) {
        this.qcRSSIAddPoint = value;
    }

    public int getQcRSSISubtractPoint() {
        return qcRSSISubtractPoint;
    }

    public void setQcRSSISubtractPoint(int value) {
        this.qcRSSISubtractPoint = value;
    }

    public boolean isOpenQCSignalStrategy() {
        return openQCSignalStrategy;
    }

    public void setOpenQCSignalStrategy(boolean value) {
        this.openQCSignalStrategy = value;
    }

    /**
     * Prints the five numeric values; openQCSignalStrategy does not appear in this string.
     */
    @Override
    public String toString() {
        return "QCRSSIStrategy{before30Mins=" + qcDiscoverDevBefore30MinsRSSI + ", after30MinsThreshold="
                + qcDiscoverDevAfter30MinsRSSIThreshold + ", avgInterval=" + qcRSSIAvgValueCalculateInterval
                + ", addPoint=" + qcRSSIAddPoint + ", subtractPoint=" + qcRSSISubtractPoint + '}';
    }
}
