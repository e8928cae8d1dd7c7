/*
 * Holds brand and model lists together; either may be null until assigned.
 */
package com.galdarix.uhome.uplus.bind.protocol.model

class BrandModelInfo {
    var brands: List<BrandInfo>? = null
    var prodInfos: List<ModelInfo>? = null
}
