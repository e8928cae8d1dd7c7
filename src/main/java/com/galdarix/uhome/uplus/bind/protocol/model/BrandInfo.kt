package com.galdarix.uhome.uplus.bind.protocol.model

/**
 * One brand of the models of a category.
 */
class BrandInfo {
    var brand: String? = null
    var brandCode: String? = null
}
