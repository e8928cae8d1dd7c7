/*
 * A reply whose nullable data holds just a model and a product number, on top of CommonResponse.
 */
package com.galdarix.uhome.uplus.bind.asia.data.cloud

import com.galdarix.uhome.upcloud.common.CommonResponse

class SaveProInfoForSubDeviceResponse : CommonResponse() {
    var data: Data? = null

    class Data {
        var model: String? = null
        var prodNo: String? = null
    }
}
