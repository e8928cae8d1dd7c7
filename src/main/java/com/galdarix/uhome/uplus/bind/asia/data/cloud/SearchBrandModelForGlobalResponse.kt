/*
 * A search reply listing matching products and brands; both lists, and every field inside them,
 * are nullable.
 */
package com.galdarix.uhome.uplus.bind.asia.data.cloud

import com.galdarix.uhome.upcloud.common.CommonResponse

class SearchBrandModelForGlobalResponse : CommonResponse() {

    var data: Data? = null

    /**
     * Data and its nested types are inner classes, so each instance needs an enclosing instance
     * and keeps a reference to it.
     */
    inner class Data {
        var prodInfos: List<ProdInfo>? = null
        var brands: List<BrandResponse>? = null

        inner class ProdInfo {
            var appTypeCode: String? = null
            var appTypeName: String? = null
            var brand: String? = null
            var feature: String? = null
            var imageAddr1: String? = null
            var isTrend: Int? = null
            var model: String? = null
            var prodNo: String? = null
        }

        inner class BrandResponse {
            var brand: String? = null
            var brandCode: String? = null
        }
    }


}
