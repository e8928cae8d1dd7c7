/*
 * Delivers one city result, which may be null, with no status code.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.CityInfo

interface BindCityInfoCallback {

    fun callback(cityInfo: CityInfo?)
}
