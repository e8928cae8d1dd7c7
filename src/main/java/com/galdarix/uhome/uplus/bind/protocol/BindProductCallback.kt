package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo

interface BindProductCallback {

    /**
     * productInfo is never null; a failed request passes an empty one, so check retCode before reading fields.
     */
    fun callback(retCode: String?, retInfo: String?, productInfo: ProductInfo)
}
