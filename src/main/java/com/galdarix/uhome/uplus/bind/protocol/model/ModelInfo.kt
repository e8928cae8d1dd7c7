package com.galdarix.uhome.uplus.bind.protocol.model

/**
 * One product model found in the catalogue.
 */
class ModelInfo {
    var prodNo: String? = null
    var model: String? = null
    var brand: String? = null
    var feature: String? = null
    var modelImage: String? = null
    var trend: Boolean = false
    var apptypeName: String? = null
    var appTypeCode: String? = null
}
