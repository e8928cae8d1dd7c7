/*
 * Callback that the Bluetooth switch state changed, carrying no value.
 */
package com.galdarix.uhome.uplus.bind.interfaceutil

/**
 * 蓝牙开关状态监听
 */
interface BleChangeListener {
    fun bleStateChange()
}
