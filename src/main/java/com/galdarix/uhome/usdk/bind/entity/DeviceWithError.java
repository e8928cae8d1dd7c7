/*
 * Pairs a device info with the error reported for it in one mutable holder; both are set by the
 * constructor and can be replaced later through the setters.
 */
package com.galdarix.uhome.usdk.bind.entity;

import com.galdarix.uhome.usdk.api.uSDKDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class DeviceWithError {

    private uSDKDeviceInfo device;

    private uSDKError error;

    public DeviceWithError(final uSDKDeviceInfo device, final uSDKError error) {
        this.device = device;
        this.error = error;
    }

    public uSDKDeviceInfo getDevice() {
        return device;
    }

    public uSDKError getError() {
        return error;
    }

    public void setDevice(final uSDKDeviceInfo device) {
        this.device = device;
    }

    public void setError(final uSDKError error) {
        this.error = error;
    }
}
