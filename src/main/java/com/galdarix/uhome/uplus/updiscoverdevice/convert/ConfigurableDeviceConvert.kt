package com.galdarix.uhome.uplus.updiscoverdevice.convert

import com.galdarix.uhome.uplus.updiscoverdevice.filter.ConfigTypeFilter
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo
import com.galdarix.uhome.uplus.updiscoverdevice.model.ResourceInfo
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice

/**
 * Turns a device the scanner found into the module's DiscoverDevInfo, with the resources found
 * for it (names, icon, product data) when there are any.
 */
class ConfigurableDeviceConvert {

    fun convert(device: ConfigurableDevice): DiscoverDevInfo? = convert(null, device)

    /**
     * Null when the device has no id. Fields the resource lacks stay as the device reports them.
     */
    fun convert(resourceInfo: ResourceInfo?, device: ConfigurableDevice): DiscoverDevInfo? {
        val deviceId = device.devId
        if (deviceId.isNullOrEmpty()) {
            return null
        }
        return DiscoverDevInfo(
            deviceId,
            device.name,
            device.hotSpotName,
            null,
            resourceInfo?.appTypeCode ?: device.appTypeCode,
            resourceInfo?.appTypeName ?: device.appTypeName,
            resourceInfo?.productCode ?: device.productCode,
            device.type?.id ?: 0,
            device.middleType,
            device.configStatus,
            ConfigTypeFilter().getConfigTypeByMask(device.configType, device.verificationMethod),
            device.controlState,
            resourceInfo?.appTypeIcon ?: device.deviceIcon,
            device.wifiFreqBrand,
            device.verificationMethod,
            resourceInfo?.fastLinkConf,
            resourceInfo?.proxAuth,
            resourceInfo?.brand,
            resourceInfo?.prodNo,
            resourceInfo?.model,
            resourceInfo?.typeId,
            resourceInfo?.appTypeNameFl,
            device.isNeedAuth,
            resourceInfo?.bindSuccess,
            resourceInfo?.bindSuccessImg
        )
    }
}
