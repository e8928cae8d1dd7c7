/*
 * Declares a hook for saving a sub-device's product info; the default body is empty, so
 * implementers that don't override it never call the callback.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.ProductForSubDeviceParameter

interface IBindSaveProductForSubDevice {
    fun saveProductInfoForSubDevice(
        parameter: ProductForSubDeviceParameter, callback: BindProdSaveCallback
    ) {
    }
}
