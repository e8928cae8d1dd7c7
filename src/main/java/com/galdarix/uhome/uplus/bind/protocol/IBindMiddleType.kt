/*
 * Looks up the middle type list; the default never invokes its callback.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface IBindMiddleType {

    fun getMiddleTypeList(callback: BindMiddleTypeCallback) = Unit
}
