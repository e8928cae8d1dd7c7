/*
 * Looks up the brand list by model parameter; the default never calls back.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.ModelParameter

interface IBindBrand {

    fun getBrandList(parameter: ModelParameter, callback: BindBrandListCallback) = Unit
}
