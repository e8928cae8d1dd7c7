/*
 * Saves product info from a parameter; the default never invokes the callback.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.ProductParameter

interface IBindSaveProduct {

    fun saveProductInfo(parameter: ProductParameter, callback: BindProdSaveCallback) = Unit
}
