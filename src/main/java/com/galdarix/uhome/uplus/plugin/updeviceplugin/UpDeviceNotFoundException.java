package com.galdarix.uhome.uplus.plugin.updeviceplugin;

/**
 * No device of the device list has the id.
 */
public class UpDeviceNotFoundException extends Exception {
    public UpDeviceNotFoundException(String deviceId) {
        super("device not found: " + deviceId);
    }
}
