/*
 * Models the hot-name reply: an md5 plus entries pairing a wifiName with app type code, name and
 * icon; every field is nullable and defaults to null.
 */
package com.galdarix.uhome.uplus.bind.asia.data.cloud

import com.galdarix.uhome.upcloud.common.CommonResponse

class GetHotNameResponse : CommonResponse() {
    var data: Data? = null
    inner class Data{
        var md5: String? = null
        var wifinames: List<WifiName>? = null
        inner class WifiName{
            var appTypeCode: String?=null
            var appTypeName: String?=null
            var wifiName: String? = null
            var appTypeNameFl: String?=null
            var appTypeIcon: String? = null
        }
    }
}
