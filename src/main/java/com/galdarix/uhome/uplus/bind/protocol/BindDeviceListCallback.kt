/*
 * Delivers a non-null device list with no status code or message.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.DeviceInfo

interface BindDeviceListCallback {

    fun callback(deviceList: List<DeviceInfo>)
}
