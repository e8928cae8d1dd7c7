package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo

interface BindModelListCallback {

    /**
     * modelList is null when the request failed; an empty list goes with a retCode that has no models.
     */
    fun callback(retCode: String?, retInfo: String?, modelList: List<ModelInfo>?)
}
