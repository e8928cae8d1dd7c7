package com.galdarix.uhome.uplus.plugin.updeviceplugin;

/**
 * No sub-device of the devices of the list has the id.
 */
public class UpSubDeviceNotFoundException extends Exception {
    public UpSubDeviceNotFoundException(String subDeviceId) {
        super("sub-device not found: " + subDeviceId);
    }
}
