package com.galdarix.uhome.uplus.bind.protocol.model

/**
 * What is saved for a bound gateway sub-device: its name, model, room and family.
 */
class ProductForSubDeviceParameter {
    var deviceId: String? = null
    var deviceName: String? = null
    var source: String? = null
    var typeId: String? = null
    var prodNo: String? = null
    var roomName: String? = null
    var roomId: String? = null
    var familyId: String? = null
}
