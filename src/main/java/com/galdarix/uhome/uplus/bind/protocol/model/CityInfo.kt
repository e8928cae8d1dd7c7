package com.galdarix.uhome.uplus.bind.protocol.model

/**
 * A city; AlphaCityInfo adds the letter it is listed under.
 */
open class CityInfo
