/*
 * Delivers one non-null gateway device group with no status code attached.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.MainDeviceGroupInfo

interface BindGateWayDevicesCallback {

    fun callback(mainDeviceGroupInfo: MainDeviceGroupInfo)
}
