/*
 * Looks up gateway devices by proNo; the default never invokes the callback.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface IBindGwLinkDevices {

    fun getGateWayDevices(proNo: String, callback: BindGateWayDevicesCallback) = Unit
}
