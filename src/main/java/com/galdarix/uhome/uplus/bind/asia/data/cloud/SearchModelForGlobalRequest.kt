package com.galdarix.uhome.uplus.bind.asia.data.cloud

/**
 * Body of a global model search: a page (index, count) of the models matching keys, limited to a
 * type or category, in the user's privacy country.
 */
class SearchModelForGlobalRequest {
    var count: Int = 0
    var index: Int = 0
    var keys: String? = null
    var typeId: String? = null
    var appTypeCode: String? = null
    var privacyCountryCode: String? = null
}
