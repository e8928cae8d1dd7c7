/*
 * Looks up brand models by parameter; the default does nothing and never calls back.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.ModelParameter

interface IBindBrandModel {

    fun getBrandModelList(parameter: ModelParameter, callback: BindBrandModelCallback) = Unit
}
