/*
 * Decides whether a scanned configurable device passes discovery by mapping its raw config-type
 * mask and verification method to a DiscoverDeviceConfigType, then checking that type against the
 * configTypeList held by DiscoverManager.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.filter

import com.galdarix.uhome.uplus.updiscoverdevice.DiscoverManager
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType
import com.galdarix.uhome.uplus.updiscoverdevice.util.Log
import com.galdarix.uhome.usdk.scanner.ConfigType
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice
import com.galdarix.uhome.usdk.scanner.NewDirectLinkVerificationMethod

class ConfigTypeFilter : IFilter<ConfigurableDevice> {

    override fun filter(t: ConfigurableDevice): Boolean {
        val configType =
            getConfigTypeByMask(t.configType, t.verificationMethod)
        Log.logger()?.debug(
            "UPDiscoverDevice ConfigTypeFilter ",
            "filter  devId = ${t.devId}    configType = ${t.configType} verificationMethod = ${t.verificationMethod}" +
                    "  configType1 = $configType  "
        )
        val configTypeList = DiscoverManager.instance.configTypeList
        // A device whose mask maps to no type is rejected; a null or empty configTypeList accepts
        // every type that resolves.
        return configType != null && (configTypeList.isNullOrEmpty() || configTypeList.contains(
            configType
        ))

    }

    fun getConfigTypeByMask(
        mask: Int,
        method: NewDirectLinkVerificationMethod?
    ): DiscoverDeviceConfigType? {
        DiscoverDeviceConfigType.values().forEach {
            // Only the NEW_DIRECT_LINK mask also compares the verification method, and a null
            // method matches the first such entry in declaration order.
            if (mask == ConfigType.NEW_DIRECT_LINK.mask) {
                if (mask == it.mask && (method == null || method == it.method)) {
                    return it
                }
            } else if (mask == it.mask) {
                return it
            }
        }
        return null
    }
}
