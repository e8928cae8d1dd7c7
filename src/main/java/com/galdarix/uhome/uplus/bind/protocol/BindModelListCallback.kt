package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo

interface BindModelListCallback {

    /**
     * modelList cannot be null, so an empty list goes with any retCode that has no models.
     */
    fun callback(retCode: String, retInfo: String, modelList: List<ModelInfo>)
}
