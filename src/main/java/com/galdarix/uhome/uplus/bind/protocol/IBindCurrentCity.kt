/*
 * Looks up the current city using a Context; the default never invokes the callback.
 */
package com.galdarix.uhome.uplus.bind.protocol

import android.content.Context

interface IBindCurrentCity {

    fun getCurrentCity(context: Context, callback: BindCityInfoCallback) = Unit
}
