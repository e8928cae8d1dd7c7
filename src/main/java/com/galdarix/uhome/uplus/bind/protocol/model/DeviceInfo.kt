/*
 * A device whose id is fixed at construction, while name and type id stay mutable.
 */
package com.galdarix.uhome.uplus.bind.protocol.model

class DeviceInfo(val deviceId: String?) {
    var deviceName: String? = null
    var typeId: String? = null
}
