package com.galdarix.uhome.uplus.bind.protocol.model

/**
 * What is saved for a bound device: its name, model, room and family.
 */
class ProductParameter {
    var deviceId: String? = null
    var deviceName: String? = null
    var source: String? = null
    var typeId: String? = null
    var prodNo: String? = null
    var roomName: String? = null
    var familyId: String? = null
    var barcode: String? = null
}
