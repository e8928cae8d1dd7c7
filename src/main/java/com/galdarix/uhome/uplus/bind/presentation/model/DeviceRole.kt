/*
 * Compile-time-only annotation whose companion holds the string codes for four device roles:
 * normal, gateway, accessory and sub-device.
 */
package com.galdarix.uhome.uplus.bind.presentation.model

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class DeviceRole {
    companion object {
        // 普通设备
        const val NORMAL_DEVICE = "1"
        // 网关设备
        const val GATEWAY_DEVICE = "2"
        // 配件设备
        const val ACCESSORY_DEVICE = "3"
        // 子设备
        const val SUB_DEVICE = "4"
    }
}
