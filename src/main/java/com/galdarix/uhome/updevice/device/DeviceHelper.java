/*
 * Reads an integer extra from a device's info by key, giving 0 when the device, its info or an
 * Integer value is missing.
 */
package com.galdarix.uhome.updevice.device;

public class DeviceHelper {

    public static int getIntValue(UpDevice upDevice, String key) {
        if (upDevice == null || upDevice.getInfo() == null) {
            return 0;
        }
        Object object = upDevice.getInfo().getExtra(key);
        if (object instanceof Integer) {
            return (Integer) object;
        }
        return 0;
    }
}
