/*
 * Pairs a device object with a name, temporary id, state and protocol string kept beside it. The
 * device-dependent methods forward to the device, and when none is set they do nothing or return
 * an empty id.
 */
package com.galdarix.uhome.usdk.api;

import device.DeviceBleEvent;

public class DeviceWrapper {

    public uSDKDevice device;
    public String deviceName;
    public String deviceTmpId;
    public int state;
    public String prot;

    public uSDKDevice getDevice() {
        return device;
    }

    public void setDevice(uSDKDevice device) {
        this.device = device;
    }

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "uSDKDeviceWrapper{" +
                "device=" + device +
                '}';
    }

    /**
     * Returns an empty string rather than null when no device is attached.
     */
    public String getDeviceId() {
        return device != null ? device.getDeviceId() : "";
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The flag is passed through as the device's config state code; without a device the call is
     * ignored.
     */
    public void setDeviceInfoFlag(int flag) {
        if (device != null) {
            device.setConfigStateCode(flag);
        }
    }

    /**
     * The protocol the device was bound through, such as "http".
     */
    public String getProt() {
        return prot;
    }

    public void setProt(String prot) {
        this.prot = prot;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    /**
     * Hands the listener to the device's BLE event handling; a listener given before setDevice is
     * dropped, not stored.
     */
    public void setDeviceCallback(DeviceBleEvent listener) {
        if (device != null) {
            device.handleBleEvent(listener);
        }
    }
}
