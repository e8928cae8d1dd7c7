/*
 * Stores and reads an ignore flag in BindPreference, using the passed id itself as the key;
 * DiscoveryReminder passes both device ids and product codes.
 */
package com.galdarix.uhome.uplus.bind.data.preference

/**
 * 发现设备持久化工具（已忽略的发现设备列表）
 */
object DiscoveryPersistence {

    /**
     * 持久化为忽略设备
     */
    fun setIgnore(deviceId: String, isIgnore: Boolean) {
        BindPreference.getInstance().putBoolean(deviceId, isIgnore)
    }

    /**
     * 查询是不是忽略设备
     */
    fun isIgnore(deviceId: String): Boolean {
        return BindPreference.getInstance().getBoolean(deviceId)
    }
}
