package com.galdarix.uhome.uplus.bind.protocol.model

/**
 * A gateway model that a sub-device can be bound through.
 */
class MainDeviceModelInfo {
    var productNo: String? = null
    var model: String? = null
    var brand: String? = null
    var appTypeName: String? = null
    var image1: String? = null
    var bindType: String? = null
}
