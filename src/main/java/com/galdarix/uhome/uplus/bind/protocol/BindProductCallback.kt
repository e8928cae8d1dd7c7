package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo

interface BindProductCallback {

    /**
     * productInfo is nullable. Check it as well as retCode before reading fields.
     */
    fun callback(retCode: String, retInfo: String, productInfo: ProductInfo?)
}
