/*
 * Reaches the plugin's device manager and the device SDK for the actions. Lookups of devices and
 * sub-devices by id, the family id and the SDK device manager are delegated to the library helper
 * or to the manager. The scanner and capability manager are wrapped around the SDK's single
 * instances. The two lookups throw a not-found exception naming the id instead of returning null.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.util;

import com.galdarix.uhome.packusdk.PackDeviceScanner;
import com.galdarix.uhome.packusdk.PackSystemCapabilityManager;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceSleepState;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.DeviceScannerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.uSDKSystemCapabilityManagerDelegate;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpSubDeviceNotFoundException;
import com.galdarix.uhome.usdk.api.uSDKSystemCapabilityManager;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;

import java.util.List;

/**
 * Devices of the plugin's device manager by id; the library helper of the Flutter device plugin
 * does the matching.
 */
public class DeviceHelper {

    public static UpDevice getDevice(String deviceId) throws UpDeviceNotFoundException {
        UpDeviceManager manager = UpPluginDeviceManager.getInstance().getDeviceManager();
        // A missing device manager counts as not found, so the method throws rather than returning
        // null.
        UpDevice device = manager == null ? null
                : com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.DeviceHelper.getDeviceWithoutProtocol(manager, deviceId);
        if (device == null) {
            throw new UpDeviceNotFoundException(deviceId);
        }
        return device;
    }

    /**
     * The first sub-device with the id among the devices of the list.
     */
    public static UpDevice getSubDevice(String subDeviceId) throws UpSubDeviceNotFoundException {
        UpDeviceManager manager = UpPluginDeviceManager.getInstance().getDeviceManager();
        List<UpDevice> devices = manager == null ? null : manager.getDeviceList();
        // Devices are searched in list order. A null or empty list falls through to the exception.
        if (devices != null) {
            for (UpDevice device : devices) {
                UpDevice sub = com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.DeviceHelper.getSubDevById(device, subDeviceId);
                if (sub != null) {
                    return sub;
                }
            }
        }
        // Reached only when no device of the list holds the id.
        throw new UpSubDeviceNotFoundException(subDeviceId);
    }

    public static String getDeviceFamilyId(UpDevice device) {
        // Delegates fully to the library helper.
        return com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.DeviceHelper.getDeviceFamilyId(device);
    }

    public static UsdkDeviceManagerDelegate getUSDKDeviceManager() {
        UpDeviceManager manager = UpPluginDeviceManager.getInstance().getDeviceManager();
        // Null when the plugin has no device manager. BindDeviceWithoutWifi treats that null as an
        // argument error.
        return manager == null ? null : manager.getUsdkDeviceManager();
    }

    /**
     * The state's name as the pages know it, e.g. "SLEEPING".
     */
    public static String getSleepStateCode(UpDeviceSleepState state) {
        // The state must not be null; the text is the enum constant's name.
        return state.name();
    }

    /**
     * The device SDK's scanner of configurable devices.
     */
    public static DeviceScannerDelegate getDeviceScanner() {
        // Each call wraps the SDK's single scanner in a new PackDeviceScanner. The wrappers
        // differ, but they share that scanner.
        return new PackDeviceScanner(DeviceScanner.getSingleInstance());
    }

    /**
     * The device SDK's scan switches (BLE and Wi-Fi).
     */
    public static uSDKSystemCapabilityManagerDelegate getSystemCapabilityManager() {
        // Each call creates a new PackSystemCapabilityManager around the SDK's shared instance.
        return new PackSystemCapabilityManager(uSDKSystemCapabilityManager.sharedInstance());
    }
}
