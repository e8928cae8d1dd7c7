/*
 * Wraps exactly one non-null DeviceInfo value in a data class.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

data class Device(
    val deviceInfo: DeviceInfo
)
