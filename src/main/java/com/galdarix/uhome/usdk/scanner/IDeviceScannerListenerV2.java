package com.galdarix.uhome.usdk.scanner;

/**
 * Devices found, changed and lost by a DeviceScannerV2, and missing permissions.
 */
public interface IDeviceScannerListenerV2 {

    void onDeviceAdd(DeviceScannerV2 scanner, ConfigurableDevice device);

    void onDeviceUpdate(DeviceScannerV2 scanner, ConfigurableDevice device);

    void onDeviceRemove(DeviceScannerV2 scanner, ConfigurableDevice device);

    void didPermissionInvalid(DeviceScannerV2 scanner, Permission permission);
}
