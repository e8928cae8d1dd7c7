/*
 * Looks up a product by CodeParameter, using the same callback type as IBindProduct; the default
 * never calls back.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.CodeParameter

interface IBindProductByCode {

    fun getProductInfo(parameter: CodeParameter, callback: BindProductCallback) = Unit
}
