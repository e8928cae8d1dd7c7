/*
 * Adds the scan's signal strength and scan record text to the name and MAC inherited from
 * NetworkBaseInfo, through plain getters and setters.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.model;

/**
 * A device found by a BLE scan.
 */
public class BleInfo extends NetworkBaseInfo {
    private int rssi;
    private String scanRecord;

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(String scanRecord) {
        this.scanRecord = scanRecord;
    }
}
