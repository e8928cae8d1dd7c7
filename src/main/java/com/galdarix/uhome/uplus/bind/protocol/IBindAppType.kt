/*
 * Looks up the app type list; the default never invokes the callback.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface IBindAppType {

    fun getAppTypeList(callback: BindAppTypeListCallback) = Unit
}
