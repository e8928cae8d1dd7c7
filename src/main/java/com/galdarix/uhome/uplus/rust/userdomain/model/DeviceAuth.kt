/*
 * Holds three independent boolean permission flags, none nullable or defaulted.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

data class DeviceAuth(
    val control: Boolean,
    val set: Boolean,
    val view: Boolean
)
