/*
 * A reply whose nullable data holds only a model and a product number.
 */
package com.galdarix.uhome.uplus.bind.asia.data.cloud

import com.galdarix.uhome.upcloud.common.CommonResponse

class SavProInfoResponse : CommonResponse() {
    var data: Data? = null

    class Data {
        var model: String? = null
        var prodNo: String? = null
    }
}
