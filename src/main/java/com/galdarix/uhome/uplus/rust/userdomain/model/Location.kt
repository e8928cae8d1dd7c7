/*
 * Immutable coordinates plus city code, each nullable, so any part may be absent.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

data class Location(
    val longitude: Double?,
    val latitude: Double?,
    val cityCode: String?
)
