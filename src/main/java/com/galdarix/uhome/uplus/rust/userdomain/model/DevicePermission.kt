/*
 * Pairs a DeviceAuth with an authType string; equality compares both.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

data class DevicePermission(
    val auth: DeviceAuth,
    val authType: String
)
