/*
 * Rejects only soft-AP devices whose hotspot name is null; devices of any other config type pass
 * whatever their hotspot name is.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.filter

import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice

/**
 * 热点名 过滤
 */
class HotSpotNameFilter : IFilter<ConfigurableDevice> {

    override fun filter(t: ConfigurableDevice): Boolean {
        return t.configType != DiscoverDeviceConfigType.SOFT_AP.mask || t.hotSpotName != null
    }
}
