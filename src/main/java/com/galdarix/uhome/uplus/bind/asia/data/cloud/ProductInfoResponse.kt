/*
 * Holds a product-information reply. CommonResponse supplies the shared reply fields, and data
 * carries the product details: binding texts and images, step lists, fast-link texts and scan-code
 * settings.
 */
package com.galdarix.uhome.uplus.bind.asia.data.cloud

import com.galdarix.uhome.upcloud.common.CommonResponse
import com.galdarix.uhome.uplus.bind.protocol.model.ScanCodeConf

class ProductInfoResponse : CommonResponse() {

    /**
     * Stays null when no product details are set, so callers must null-check it before reading any
     * Data field.
     */
    var data: Data? = null

    class Data {
        var appTypeCode: String? = null
        var appTypeName: String? = null
        var appTypeNameFl: String? = null
        var bindFailed: String? = null
        var bindFailedImg: String? = null
        var bindSuccess: String? = null
        var bindSuccessImg: String? = null
        var bindType: String? = null
        var brand: String? = null
        var copyWriters: List<CopyWriter>? = null
        var deviceRole: String? = null
        var fastLinkConf: List<FastLinkConf>? = null
        var feature: String? = null
        var imageAddr1: String? = null
        var model: String? = null
        var prodNo: String? = null
        var proxAuth: String? = null
        var scanCodeConf: ScanCodeConf? = null
        var typeId: String? = null
        var wifiName: String? = null
        /**
         * Unlike every other field here, this one is non-null and starts as true, so it reads true
         * unless it is explicitly set.
         */
        var supportFlag: Boolean = true
        class CopyWriter {
            var step: String? = null
            var stepImg: String? = null
        }

        class FastLinkConf {
            var defaultDesc: String? = null
            var proxAuthDesc: String? = null
            var proxAuthImg: String? = null
        }
    }
}
