/*
 * Delivers a non-null list of cities, with no code or message.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.AlphaCityInfo

interface BindCityListCallback {

    fun callback(cityList: List<AlphaCityInfo>)
}
