/*
 * Pairs real devices with model devices; both lists stay null until assigned.
 */
package com.galdarix.uhome.uplus.bind.protocol.model

class MainDeviceGroupInfo {
    var realDeviceList: List<MainDeviceRealInfo>? = null
    var modelDeviceList: List<MainDeviceModelInfo>? = null
}
