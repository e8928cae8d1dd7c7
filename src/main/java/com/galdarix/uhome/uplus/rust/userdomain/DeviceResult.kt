package com.galdarix.uhome.uplus.rust.userdomain

/**
 * 设备结果
 */
data class DeviceResult(
    val deviceId: String,
    val deviceName: String,
    val reasonCode: String = ""
)
