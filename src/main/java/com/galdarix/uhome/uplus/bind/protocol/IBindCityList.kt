/*
 * Looks up the city list; the default body never invokes the callback.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface IBindCityList {

    fun getCityList(callback: BindCityListCallback) = Unit
}
