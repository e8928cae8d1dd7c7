/*
 * Takes one parameter and two callbacks, one for models and one for brands; the default does
 * nothing.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.ModelParameter

interface IBindAllModel {

    fun getAllModelList(
        parameter: ModelParameter, cb1: BindModelListCallback, cb2: BindBrandListCallback
    ) = Unit
}
