/*
 * Wraps a ScanDevice found during scanning and exposes its fields as SDK values, with every getter
 * delegating to the wrapped object. The device type is converted by enum name into
 * uSDKDeviceTypeConst, getTag returns the scanned SSID, and isSafe reports whether the scan marked
 * the device as version 3 or later.
 */
package com.galdarix.uhome.usdk.api;

import app.device.session.ScanDevice;

public class ConfigurableDevice {

    private ScanDevice scanDevice;

    public ConfigurableDevice(ScanDevice scanDevice) {
        // Stored without a null check, so a null scanDevice fails only when a getter is first
        // called.
        this.scanDevice = scanDevice;
    }

    public String getConfigType() {
        return scanDevice.getConfigType();
    }

    public String getDevId() {
        return scanDevice.getDevId();
    }

    public String getDevIdSuffix() {
        return scanDevice.getDevIdSuffix();
    }

    public uSDKDeviceTypeConst getDeviceType() {
        // Lookup goes through the constant's name string, so both enums need matching constant
        // names for the types to correspond.
        return uSDKDeviceTypeConst.getInstance(scanDevice.getDeviceType().name());
    }

    public String getManufacturer() {
        return scanDevice.getManufacturer();
    }

    public int getMiddleType() {
        return scanDevice.getMiddleType();
    }

    public String getTag() {
        return scanDevice.getSsid();
    }

    public String getVersion() {
        return scanDevice.getVersion();
    }

    public boolean isSafe() {
        return scanDevice.isVersion3Plus();
    }

    public boolean isSupportNoPwdConfig(){
        return scanDevice.isSupportNoPwdConfig();
    }

    @Override
    public String toString() {
        // Returns Object's class name and hash code, not any scan field.
        return super.toString();
    }
}
