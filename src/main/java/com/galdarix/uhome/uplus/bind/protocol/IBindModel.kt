/*
 * Looks up the model list by parameter; the default body never calls back.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.ModelParameter

interface IBindModel {

    fun getModelList(parameter: ModelParameter, callback: BindModelListCallback) = Unit
}
