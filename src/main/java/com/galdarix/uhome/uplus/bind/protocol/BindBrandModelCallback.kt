/*
 * Delivers a return code, info text and a possibly null brand model result.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.BrandModelInfo

interface BindBrandModelCallback {

    fun callback(retCode: String?, retInfo: String?, brandModelInfo: BrandModelInfo?)
}
