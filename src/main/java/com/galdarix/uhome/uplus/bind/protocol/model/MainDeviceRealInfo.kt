package com.galdarix.uhome.uplus.bind.protocol.model

/**
 * A gateway of the user that a sub-device can be bound through.
 */
class MainDeviceRealInfo {
    var deviceId: String? = null
    var deviceName: String? = null
    var room: String? = null
    var deviceRole: String? = null
    var image1: String? = null
    var isOnline: Boolean = false
}
