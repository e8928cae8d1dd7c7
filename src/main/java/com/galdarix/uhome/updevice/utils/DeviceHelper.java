/*
 * Looks up devices in an UpDeviceCenter by device id alone, regardless of protocol. It searches
 * top-level devices first, then the direct sub-device lists of each top-level device. It also
 * reads boolean extras from a device's info. Every lookup returns null instead of throwing when
 * nothing matches.
 */
package com.galdarix.uhome.updevice.utils;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.device.UpDevice;

import java.util.List;

public class DeviceHelper {

    /**
     * A top-level match wins over a sub-device with the same id; the fallback checks only direct
     * children of top-level devices, not deeper levels.
     */
    public static UpDevice getDeviceOrSubDevWithoutProtocol(UpDeviceCenter center, String deviceId) {
        UpDevice device = getDeviceWithoutProtocol(center, deviceId);
        if (device != null) {
            return device;
        }

        List<UpDevice> devices = center.getDeviceList();
        if (devices != null) {
            for (UpDevice d : devices) {
                UpDevice subDev = getSubDevById(d, deviceId);
                if (subDev != null) {
                    return subDev;
                }
            }
        }

        return null;
    }

    public static UpDevice getDeviceWithoutProtocol(UpDeviceCenter center, String deviceId){
        // The filter already drops nulls and non-matching ids, so the first non-null entry of the
        // result is the first matching device.
        List<UpDevice> devices = center.getDeviceList(
                device -> device != null && UpDeviceHelper.equals(deviceId, device.deviceId()));
        if (devices == null) {
            return null;
        }
        for (UpDevice device : devices) {
            if (device != null) {
                return device;
            }
        }
        return null;
    }

    public static UpDevice getSubDevWithoutProtocol(UpDeviceCenter center,
            String gwDeviceId, String subDeviceId) {
        // With a gateway id, only that gateway's children are searched, and a missing gateway
        // gives null; a blank gateway id searches the whole center.
        if (UpDeviceHelper.isNotBlank(gwDeviceId)) {
            UpDevice gwDevice = DeviceHelper.getDeviceWithoutProtocol(center, gwDeviceId);
            return getSubDevById(gwDevice, subDeviceId);
        }

        return getDeviceOrSubDevWithoutProtocol(center, subDeviceId);
    }

    public static UpDevice getSubDevById(UpDevice gwDev, String subDevId) {
        if (gwDev == null || UpDeviceHelper.isBlank(subDevId)) {
            return null;
        }

        List<UpDevice> subDevList = gwDev.getSubDevList();
        if (subDevList == null) {
            return null;
        }

        for (UpDevice subDev : subDevList) {
            if (subDev == null) {
                continue;
            }

            if (UpDeviceHelper.equals(subDevId, subDev.deviceId())) {
                return subDev;
            }
        }

        return null;
    }

    /**
     * Returns false for a null device or info, a missing key or any non-Boolean value, so an extra
     * holding the string "true" yields false.
     */
    public static boolean getBoolValue(UpDevice device, String key) {
        if (device == null || device.getInfo() == null) {
            return false;
        }

        Object value = device.getInfo().getExtra(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }

        return false;
    }
}
