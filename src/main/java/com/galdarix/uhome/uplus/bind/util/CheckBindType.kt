/*
 * Top-level predicates that read productInfo from the DeviceBindDataCache singleton and compare
 * its haiGeekConfigBindType, ignoring case, with the type string of a ConfigType. A null bind type
 * gives false. isSlaveDevice and isSubSlaveDevice also require the gateway-link type and then
 * check a deviceRole, the first on readDevice and the second on productInfo itself.
 */
package com.galdarix.uhome.uplus.bind.util

import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType

fun isDevScanBindType(): Boolean {
    val productInfo = DeviceBindDataCache.getInstance().productInfo
    // equals with ignoreCase true matches DEV_SCAN's type whatever the letter case of the cached
    // value; each predicate below uses the same check.
    return if (productInfo.haiGeekConfigBindType == null) {
        false
    } else ConfigType.DEV_SCAN.type.equals(productInfo.haiGeekConfigBindType, true)
}

fun isBleAndSoftBindType(): Boolean {
    val productInfo = DeviceBindDataCache.getInstance().productInfo
    return if (productInfo.haiGeekConfigBindType == null) {
        false
    } else ConfigType.BLE.type.equals(productInfo.haiGeekConfigBindType, true)
}

fun isSoftApBindType(): Boolean {
    val productInfo = DeviceBindDataCache.getInstance().productInfo
    return if (productInfo.haiGeekConfigBindType == null) {
        false
    } else ConfigType.SOFTAP.type.equals(productInfo.haiGeekConfigBindType, true)
}

fun isScanCodeBindType(): Boolean {
    val productInfo = DeviceBindDataCache.getInstance().productInfo
    return if (productInfo.haiGeekConfigBindType == null) {
        false
    } else ConfigType.SCAN_CODE.type.equals(productInfo.haiGeekConfigBindType, true)
}

fun isDirectLinkBindType(): Boolean {
    val productInfo = DeviceBindDataCache.getInstance().productInfo
    return if (productInfo.haiGeekConfigBindType == null) {
        false
    } else ConfigType.DIRECTLINK.type.equals(productInfo.haiGeekConfigBindType, true)
}

fun isQrOauthBindType(): Boolean {
    val productInfo = DeviceBindDataCache.getInstance().productInfo
    return if (productInfo.haiGeekConfigBindType == null) {
        false
    } else ConfigType.QROAUTH.type.equals(productInfo.haiGeekConfigBindType, true)
}

/**
 * 网关绑定子设备校验，判断deviceRole为2
 */
fun isSlaveDevice(): Boolean {
    val productInfo = DeviceBindDataCache.getInstance().productInfo
    return if (productInfo.haiGeekConfigBindType == null) {
        false
    } else if (ConfigType.GATEWAY_LINK.type.equals(productInfo.haiGeekConfigBindType, true)) {
        // The role is compared as a string; a null readDevice or role, or any value other than
        // "2", gives false.
        if (productInfo.readDevice != null && "2" == productInfo.readDevice?.deviceRole) {
            true
        } else {
            false
        }
    } else false
}

/**
 * 网关绑定子设备校验，判断deviceRole为4
 */
fun isSubSlaveDevice(): Boolean {
    val productInfo = DeviceBindDataCache.getInstance().productInfo
    return if (productInfo.haiGeekConfigBindType == null) {
        // Unlike isSlaveDevice, the role is read from productInfo directly rather than from
        // readDevice, and a null role gives false.
        false
    } else if (ConfigType.GATEWAY_LINK.type.equals(productInfo.haiGeekConfigBindType, true)) {
        "4" == productInfo.deviceRole
    } else false
}
