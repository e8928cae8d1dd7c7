package com.galdarix.uhome.uplus.bind.protocol.model

/**
 * One device category (app type) of the catalogue.
 */
class AppTypeInfo {
    var name: String? = null
    var nameFl: String? = null
    var icon: String? = null
    var appTypeCode: String? = null
}
