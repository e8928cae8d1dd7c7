package com.galdarix.uhome.uplus.bind.domain.config

/**
 * 分配页面-配网过程中查找局域网设备
 * BLE 蓝牙、WIFI 查找网关
 */
enum class IotFindBindType(val type: String) {

    /**
     * Each type string is uppercase and equals its constant name.
     */
    BLE("BLE"),

    WIFI("WIFI")

}
