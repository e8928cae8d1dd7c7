package com.galdarix.uhome.uplus.bind.protocol.model

/**
 * One step of a product's bind guide: its text (HTML) and picture.
 */
class GuideInfo {
    var step: String? = null
    var stepImg: String? = null
}
