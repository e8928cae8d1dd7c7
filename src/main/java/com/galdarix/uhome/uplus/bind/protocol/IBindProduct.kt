/*
 * Looks up a product by its prodNo string; the default never invokes the callback.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface IBindProduct {

    fun getProductInfo(prodNo: String, callback: BindProductCallback) = Unit
}
