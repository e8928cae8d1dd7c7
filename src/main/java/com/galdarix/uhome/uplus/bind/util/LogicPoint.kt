/*
 * Builds analytics event maps for four stages of device binding and sends each one through
 * FireBaseTraceTool.trace under the event name BindingLogicalPoint_View. Every method reads
 * productInfo and bindingInfo from the DeviceBindDataCache singleton at call time, so the cache
 * should hold the current binding before a call. The category key tells the stages apart. Optional
 * product fields are added only when non-null, so a missing field is left out of the map rather
 * than sent empty. The SetWiFi and BindComplete stages also compare the phone's current SSID with
 * an expected name and report the result as a "1" or "0" flag.
 */
package com.galdarix.uhome.uplus.bind.util

import android.content.Context
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.config.IotFindBindType
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo

/**
 * logical node
 */
object LogicPoint {

    /**
     * record SelectModelEnd logical node
     */
    fun analyticsPointSelectModelEnd(refererUrl: String?, gotoUrl: String) {
        // Both objects come from the shared cache, and all four methods build their maps from the
        // same set of fields in them.
        val productInfo = DeviceBindDataCache.getInstance().productInfo
        val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        val bundle = HashMap<String, String>()
        bundle["category"] = "SelectModelEnd"
        // referer_url is optional and a null refererUrl leaves the key out, while url is always
        // written.
        if (refererUrl != null) {
            bundle["referer_url"] = refererUrl
        }
        bundle["url"] = gotoUrl
        // Called with one argument here and in SetWiFi, while the progress and success stages pass
        // true as a second argument.
        bundle["entrance"] = FireBaseTraceTool.getEntrance(bindingInfo.entranceType)
        val bindType = productInfo.haiGeekConfigBindType
        if (bindType != null) {
            bundle["bindtype"] = bindType
        }
        val iotFindBindType = productInfo.iotFindBindType
        // Maps the product's config type to the reported net value: ConfigType.BLE becomes
        // IotFindBindType.BLE and ConfigType.SOFTAP becomes IotFindBindType.WIFI. A blank value,
        // or any other value, leaves net unset.
        if (!iotFindBindType.isNullOrBlank()) {
            when (productInfo.iotFindBindType) {
                ConfigType.BLE.type -> {
                    bundle["net"] = IotFindBindType.BLE.type
                }
                ConfigType.SOFTAP.type -> {
                    bundle["net"] = IotFindBindType.WIFI.type
                }
            }
        }
        val appTypeCode = productInfo.appTypeCode
        if (appTypeCode != null) {
            bundle["appTypeCode"] = appTypeCode
        }
        // The event keys differ from the field names: appTypeName is sent as content_type and
        // productNo as devno.
        val appTypeName = productInfo.appTypeName
        if (appTypeName != null) {
            bundle["content_type"] = appTypeName
        }
        val model = productInfo.model
        if (model != null) {
            bundle["model"] = model
        }
        val productNo = productInfo.productNo
        if (productNo != null) {
            bundle["devno"] = productNo
        }
        // All four stages share this event name, and consumers separate them by the category
        // value.
        FireBaseTraceTool.trace("BindingLogicalPoint_View", bundle)
    }

    /**
     * record SetWiFi logical node
     */
    fun analyticsPointSetWifiFinish(context: Context, refererUrl: String?, url: String, chooseSsid: String?) {
        val productInfo = DeviceBindDataCache.getInstance().productInfo
        val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        // Starts from the same base fields as the select-model stage, then adds the SSID match
        // flag, the band flag and res_type.
        val bundle = HashMap<String, String>()
        bundle["category"] = "SetWiFi"
        if (refererUrl != null) {
            bundle["referer_url"] = refererUrl
        }
        bundle["url"] = url
        bundle["entrance"] = FireBaseTraceTool.getEntrance(bindingInfo.entranceType)
        // Only null is filtered here, so a blank type still reaches the when and is mapped only if
        // it equals one of the two constants.
        if (productInfo.iotFindBindType != null) {
            when (productInfo.iotFindBindType) {
                ConfigType.BLE.type -> {
                    bundle["net"] = IotFindBindType.BLE.type
                }
                ConfigType.SOFTAP.type -> {
                    bundle["net"] = IotFindBindType.WIFI.type
                }
            }
        }
        val appTypeCode = productInfo.appTypeCode
        if (appTypeCode != null) {
            bundle["appTypeCode"] = appTypeCode
        }
        val appTypeName = productInfo.appTypeName
        if (appTypeName != null) {
            bundle["content_type"] = appTypeName
        }
        val model = productInfo.model
        if (model != null) {
            bundle["model"] = model
        }
        val productNo = productInfo.productNo
        if (productNo != null) {
            bundle["devno"] = productNo
        }
        val bindType = productInfo.haiGeekConfigBindType
        if (bindType != null) {
            bundle["bindtype"] = bindType
        }

        //wifiSSIDEqual
        val ssid = WifiHelper.getSsid(context)
        // The flag is "1" only when the phone reports a non-empty SSID that starts with
        // chooseSsid; for example, a current "Home_5G" with a chosen "Home" gives "1". A missing
        // current SSID or a null chooseSsid gives "0".
        if (!ssid.isNullOrEmpty()) {
            if (chooseSsid == null) {
                bundle["wifiSSIDEqual"] = "0"
            } else {
                if (ssid.startsWith(chooseSsid)) {
                    bundle["wifiSSIDEqual"] = "1"
                } else {
                    bundle["wifiSSIDEqual"] = "0"
                }
            }
        } else {
            bundle["wifiSSIDEqual"] = "0"
        }
        //wifiBandDual
        if (isWifiBandDual(chooseSsid, context)) {
            bundle["wifiBandDual"] = "1"
        } else {
            bundle["wifiBandDual"] = "0"
        }

        // res_type is written every time, unlike the optional product fields.
        val resType = bindingInfo.resType
        bundle["res_type"] = resType
        FireBaseTraceTool.trace("BindingLogicalPoint_View", bundle)
    }

    /**
     * record GotoBindProgressPage logical node
     */
    fun analyticsPointJumpBindProgressPage(refererUrl: String?, gotoUrl: String) {
        val productInfo = DeviceBindDataCache.getInstance().productInfo
        val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        val bundle = HashMap<String, String>()
        // The ConfigDevice category marks entry to the binding-progress page. This stage adds no
        // Wi-Fi flags but records the device-find timing under info.
        bundle["category"] = "ConfigDevice"
        if (refererUrl != null) {
            bundle["referer_url"] = refererUrl
        }
        bundle["url"] = gotoUrl
        bundle["entrance"] = FireBaseTraceTool.getEntrance(bindingInfo.entranceType, true)
        val bindType = productInfo.haiGeekConfigBindType
        if (bindType != null) {
            bundle["bindtype"] = bindType
        }
        if (productInfo.iotFindBindType != null) {
            when (productInfo.iotFindBindType) {
                ConfigType.BLE.type -> {
                    bundle["net"] = IotFindBindType.BLE.type
                }
                ConfigType.SOFTAP.type -> {
                    bundle["net"] = IotFindBindType.WIFI.type
                }
            }
        }
        val appTypeCode = productInfo.appTypeCode
        if (appTypeCode != null) {
            bundle["appTypeCode"] = appTypeCode
        }
        val appTypeName = productInfo.appTypeName
        if (appTypeName != null) {
            bundle["content_type"] = appTypeName
        }
        val model = productInfo.model
        if (model != null) {
            bundle["model"] = model
        }
        val productNo = productInfo.productNo
        if (productNo != null) {
            bundle["devno"] = productNo
        }
        // info carries deviceFindTiming.type, and this is the only stage that reports it.
        bundle["info"] = bindingInfo.deviceFindTiming.type
        FireBaseTraceTool.trace("BindingLogicalPoint_View", bundle)
    }

    /**
     * record GotoBindSuccessPage logical node
     */
    fun analyticsPointJumpBindSuccessPage(context: Context, refererUrl: String?, gotoUrl: String) {
        val productInfo = DeviceBindDataCache.getInstance().productInfo
        val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        val bundle = HashMap<String, String>()
        // BindComplete adds the same SSID and band flags as SetWiFi, but it takes the expected
        // name from productInfo.wifiName instead of a parameter, and it can add bindtypeDetail.
        bundle["category"] = "BindComplete"
        if (refererUrl != null) {
            bundle["referer_url"] = refererUrl
        }
        bundle["url"] = gotoUrl
        bundle["entrance"] = FireBaseTraceTool.getEntrance(bindingInfo.entranceType, true)
        val bindType = productInfo.haiGeekConfigBindType
        if (bindType != null) {
            bundle["bindtype"] = bindType
        }
        val iotFindBindType = productInfo.iotFindBindType
        if (!iotFindBindType.isNullOrBlank()) {
            when (productInfo.iotFindBindType) {
                ConfigType.BLE.type -> {
                    bundle["net"] = IotFindBindType.BLE.type
                }
                ConfigType.SOFTAP.type -> {
                    bundle["net"] = IotFindBindType.WIFI.type
                }
            }
        }
        val appTypeCode = productInfo.appTypeCode
        if (appTypeCode != null) {
            bundle["appTypeCode"] = appTypeCode
        }
        val appTypeName = productInfo.appTypeName
        if (appTypeName != null) {
            bundle["content_type"] = appTypeName
        }
        val model = productInfo.model
        if (model != null) {
            bundle["model"] = model
        }
        val productNo = productInfo.productNo
        if (productNo != null) {
            bundle["devno"] = productNo
        }

        //wifiSSIDEqual
        val ssid = WifiHelper.getSsid(context)
        if (!ssid.isNullOrEmpty()) {
            // A null or blank wifiName gives "0". The !! below runs only after this check, and the
            // flag is "1" when the current SSID starts with wifiName.
            if (productInfo.wifiName.isNullOrBlank()) {
                bundle["wifiSSIDEqual"] = "0"
            } else {
                if (ssid.startsWith(productInfo.wifiName!!)) {
                    bundle["wifiSSIDEqual"] = "1"
                } else {
                    bundle["wifiSSIDEqual"] = "0"
                }
            }
        } else {
            bundle["wifiSSIDEqual"] = "0"
        }
        //wifiBandDual
        if (isWifiBandDual(ssid, context)) {
            bundle["wifiBandDual"] = "1"
        } else {
            bundle["wifiBandDual"] = "0"
        }

        val resType = bindingInfo.resType
        bundle["res_type"] = resType

        // bindtypeDetail is sent only at this stage, and only when realBindType is set.
        val realBindType = bindingInfo.realBindType
        if (realBindType != null) {
            bundle["bindtypeDetail"] = realBindType
        }
        FireBaseTraceTool.trace("BindingLogicalPoint_View", bundle)
    }

}
