package com.galdarix.uhome.uplus.bind.asia.data.cloud

/**
 * Body of the model update of a bound device.
 */
class UpdateProInfoRequest {
    var deviceId: String? = null
    var prodNo: String? = null
}
