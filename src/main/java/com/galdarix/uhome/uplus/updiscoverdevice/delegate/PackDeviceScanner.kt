/*
 * Adapts the SDK's singleton DeviceScanner to the delegate interface. Each call fetches the
 * singleton afresh.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.delegate

import com.galdarix.uhome.usdk.scanner.ConfigurableDevice
import com.galdarix.uhome.usdk.scanner.DeviceScanner
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListener

/**
 * The SDK's device scanner.
 */
class PackDeviceScanner : DeviceScannerDelegate {

    override fun getConfigurableDevices(): List<ConfigurableDevice?> {
        // A null list from the SDK becomes empty, so callers can iterate. Individual entries may
        // still be null.
        return DeviceScanner.getSingleInstance().configurableDevices ?: emptyList()
    }

    override fun addListener(listener: IDeviceScannerListener) {
        DeviceScanner.getSingleInstance().addDeviceScannerListener(listener)
    }
}
