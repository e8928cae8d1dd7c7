package com.galdarix.uhome.uplus.rust.userdomain

/**
 * 用户领域-设备操作结果
 */
data class DeviceOperationResult(
    val successDevices: List<DeviceResult>,
    val failedDevices: List<DeviceResult>
)
