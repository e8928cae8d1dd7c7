package com.galdarix.uhome.uplus.bind.asia.data.cloud

/**
 * Body of a global model search that also returns the brands, optionally limited to one brand.
 */
class SearchBrandModelForGlobalRequest {
    var count: Int = 0
    var index: Int = 0
    var keys: String? = null
    var typeId: String? = null
    var appTypeCode: String? = null
    var privacyCountryCode: String? = null
    var brandCode: String? = null
}
