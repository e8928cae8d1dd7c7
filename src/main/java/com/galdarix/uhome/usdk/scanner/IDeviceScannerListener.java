/*
 * Callback contract for scanned configurable devices; the three device events are required, while
 * signal-level and permission events have defaults that only log.
 */
package com.galdarix.uhome.usdk.scanner;

import com.galdarix.library.common.logger.uSDKLogger;

public interface IDeviceScannerListener {

    void onDeviceAdd(ConfigurableDevice device);

    void onDeviceRemove(ConfigurableDevice device);

    void onDeviceUpdate(ConfigurableDevice device);

    /**
     * Implementers that do not override this get a debug log line and nothing else.
     */
    default void onQCBLESignalLevelChanged(ConfigurableDevice device, int ble_rssi) {
        uSDKLogger.d("please implements onQCBLESignalLevelChanged");
    }

    default void onBLESignalLevelChanged(ConfigurableDevice device, int ble_rssi) {
        uSDKLogger.d("please implements onBLESignalLevelChanged");
    }

    default void onPermissionInvalid(Permission permissionId) {
        uSDKLogger.d("please implements onPermissionInvalid handle invalid permission!");
    }
}
