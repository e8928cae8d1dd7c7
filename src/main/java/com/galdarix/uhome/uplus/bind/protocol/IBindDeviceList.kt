/*
 * Looks up the device list; it is abstract, so each implementer must provide it.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface IBindDeviceList {

    fun getDeviceList(callback: BindDeviceListCallback)
}
