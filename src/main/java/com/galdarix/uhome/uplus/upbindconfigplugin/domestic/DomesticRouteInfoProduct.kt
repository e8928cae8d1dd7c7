/*
 * Builds the router description that the device-binding SDK uses from a WiFiInfo and a timeout
 * chosen by the caller, after logging the call at debug level.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.domestic

import com.galdarix.uhome.uplus.upbindconfigplugin.Log
import com.galdarix.uhome.uplus.upbindconfigplugin.base.product.RouterInfoProduct
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo
import com.galdarix.uhome.usdk.api.uSDKRouterInfo

class DomesticRouteInfoProduct : RouterInfoProduct {

    override fun createRouterInfo(wifiInfo: WiFiInfo, timeout: Int): uSDKRouterInfo {

        Log.logger().debug("UPBindConfigPlugin DomesticRouteInfoProduct createRouterInfo")

        // The network name becomes the SSID and its MAC becomes the BSSID; the timeout is passed
        // through as given, with no range check here.
        return uSDKRouterInfo.Builder()
            .setSSID(wifiInfo.name)
            .setBSSID(wifiInfo.mac)
            .setPassword(wifiInfo.password)
            .setTimeoutInterval(timeout)
            .build()
    }

}
