/*
 * Names which permission or switch prompt to show, with NONE meaning no prompt; the prompts can be
 * switched between.
 */
package com.galdarix.uhome.uplus.bind.enums

/**
 * 权限及开关弹窗的类型，可相互切换进行展示
 *
 */
enum class DialogType {
    /**
     * 定位权限
     */
    REQUEST_LOCATION_PERMISSION,

    /**
     * 定位开关
     */
    REQUEST_LOCATION_SWITCH,

    /**
     * 蓝牙开关
     */
    REQUEST_BLUETOOTH_SWITCH,

    /**
     * 蓝牙权限
     */
    REQUEST_BLUETOOTH_PERMISSION,

    /**
     * Wifi开关
     */
    REQUEST_WIFI_SWITCH,

    /**
     * 智能配网标准开关
     */
    REQUEST_BLE_SWITCH,
    NONE
}
