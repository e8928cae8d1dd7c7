/*
 * A search reply that carries only a nullable list of product entries, with no brand list.
 */
package com.galdarix.uhome.uplus.bind.asia.data.cloud

import com.galdarix.uhome.upcloud.common.CommonResponse

class SearchModelForGlobalResponse : CommonResponse() {
    var data: Data? = null

    /**
     * Because these classes are inner, Data can only be created from a
     * SearchModelForGlobalResponse, and ProdInfo only from a Data.
     */
    inner class Data {
        var prodInfos: List<ProdInfo>? = null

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
    }
}
