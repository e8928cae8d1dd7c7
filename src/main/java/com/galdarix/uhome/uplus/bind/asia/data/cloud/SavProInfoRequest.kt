package com.galdarix.uhome.uplus.bind.asia.data.cloud

/**
 * Body of the device update after a bind: name, type, model, room and family of the device.
 */
class SavProInfoRequest {
    var deviceId: String? = null
    var deviceName: String? = null
    var typeId: String? = null
    var prodNo: String? = null
    var roomName: String? = null
    var familyId: String? = null
}
