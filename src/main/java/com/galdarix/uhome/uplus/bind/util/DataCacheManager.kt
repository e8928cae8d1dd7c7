/*
 * Top-level helpers that write binding data into the DeviceBindDataCache singleton. Wi-Fi
 * credentials, the entrance type and the QC flags go into its bindingInfo; product fields go into
 * its productInfo. initProductInfo builds a fresh ProductInfo from a DiscoveryInfo and replaces
 * the cached one. Because the update helpers mutate whatever productInfo is cached, calling
 * initProductInfo after them discards their changes.
 */
package com.galdarix.uhome.uplus.bind.util

import android.content.Context
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.data.preference.WifiPersistence
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType

/**
 * Reads the password that WifiPersistence holds under this SSID.
 */
fun getSsidPassword(ssid: String) = WifiPersistence.getPassword(ssid)

fun saveBindWifiInfo(context: Context) {
    // The !! throws NullPointerException when WifiHelper.getSsid returns null, so callers need a
    // current SSID available.
    val ssid = WifiHelper.getSsid(context)!!
    val ssidPassword = getSsidPassword(ssid)
    val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
    bindingInfo.ssid = ssid
    bindingInfo.password = ssidPassword
    // The BSSID is looked up with the same SSID, so all three Wi-Fi fields of bindingInfo are
    // replaced together.
    bindingInfo.bssid = getCurrentBssid(context, ssid)
}

fun saveBindInfoEntranceType(entranceType: BindingInfo.EntranceType) {
    DeviceBindDataCache.getInstance().bindingInfo.entranceType = entranceType
}

fun updateQCBindTypeWithBindingInfo(isQCBindDeviceType: Boolean) {
    DeviceBindDataCache.getInstance().bindingInfo.isQCBindDeviceType = isQCBindDeviceType
}

fun updateQCBindNeedWifiWithBindingInfo(isQCBindNeedWifi: Boolean) {
    DeviceBindDataCache.getInstance().bindingInfo.isQCBindNeedWifi = isQCBindNeedWifi
}

fun initProductInfo(discoveryInfo: DiscoveryInfo): ProductInfo {
    val productInfo = ProductInfo()
    productInfo.deviceId = discoveryInfo.deviceId
    productInfo.wifiName = discoveryInfo.hotSpotName
    productInfo.image2 = discoveryInfo.imageUrl
    // Only SOFT_AP and BLE set the two bind-type fields, both to the same ConfigType value; any
    // other config type leaves ProductInfo's defaults.
    if (discoveryInfo.configType == DiscoverDeviceConfigType.SOFT_AP) {
        productInfo.haiGeekConfigBindType = ConfigType.SOFTAP.type
        productInfo.iotFindBindType = ConfigType.SOFTAP.type
    } else if (discoveryInfo.configType == DiscoverDeviceConfigType.BLE) {
        productInfo.haiGeekConfigBindType = ConfigType.BLE.type
        productInfo.iotFindBindType = ConfigType.BLE.type
    }
    productInfo.appTypeName = discoveryInfo.appTypeName
    productInfo.appTypeNameFl = discoveryInfo.appTypeNameFl
    productInfo.appTypeCode = discoveryInfo.appTypeCode
    // Holds at most one entry; a null typeId gives an empty list rather than null.
    val typeIds: ArrayList<String> = ArrayList()
    discoveryInfo.typeId?.let { typeIds.add(it) }
    productInfo.typeIds = typeIds
    productInfo.model = discoveryInfo.model
    productInfo.productNo = discoveryInfo.prodNo
    productInfo.bindSuccess = discoveryInfo.bindSuccess
    productInfo.bindSuccessImg = discoveryInfo.bindSuccessImg
    // Replaces the cached productInfo, so earlier updates made through
    // updateBindTypeWithProductInfo or updateDeviceIdWithProductInfo are lost.
    DeviceBindDataCache.getInstance().productInfo = productInfo
    return productInfo
}

fun updateBindTypeWithProductInfo(configType: DiscoverDeviceConfigType) {
    // Same mapping as initProductInfo, but applied to the cached object; other config types leave
    // it unchanged.
    if (configType == DiscoverDeviceConfigType.SOFT_AP) {
        DeviceBindDataCache.getInstance().productInfo.apply {
            haiGeekConfigBindType = ConfigType.SOFTAP.type
            iotFindBindType = ConfigType.SOFTAP.type
        }
    } else if (configType == DiscoverDeviceConfigType.BLE) {
        DeviceBindDataCache.getInstance().productInfo.apply {
            haiGeekConfigBindType = ConfigType.BLE.type
            iotFindBindType = ConfigType.BLE.type
        }
    }
}

fun updateDeviceIdWithProductInfo(deviceId: String) {
    DeviceBindDataCache.getInstance().productInfo.deviceId = deviceId
}
