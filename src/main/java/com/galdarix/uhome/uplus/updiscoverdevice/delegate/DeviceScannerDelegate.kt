package com.galdarix.uhome.uplus.updiscoverdevice.delegate

import com.galdarix.uhome.usdk.scanner.ConfigurableDevice
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListener

/**
 * The device scanner the discovery module listens to.
 */
interface DeviceScannerDelegate {
    fun getConfigurableDevices(): List<ConfigurableDevice?>

    fun addListener(listener: IDeviceScannerListener)
}
