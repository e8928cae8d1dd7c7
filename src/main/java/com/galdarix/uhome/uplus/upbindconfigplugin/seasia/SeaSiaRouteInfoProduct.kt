/*
 * Builds the SDK router description for the SeaSia flow from a WiFiInfo and a timeout. Its field
 * mapping is the same as the domestic product's, so the two differ only in their log text.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.seasia

import com.galdarix.uhome.uplus.upbindconfigplugin.Log
import com.galdarix.uhome.uplus.upbindconfigplugin.base.product.RouterInfoProduct
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo
import com.galdarix.uhome.usdk.api.uSDKRouterInfo

class SeaSiaRouteInfoProduct : RouterInfoProduct {

    override fun createRouterInfo(wifiInfo: WiFiInfo, timeout: Int): uSDKRouterInfo {

        Log.logger().debug("UPBindConfigPlugin SeaSiaRouteInfoProduct createRouterInfo")

        // Name maps to SSID, MAC to BSSID and password to password; the timeout is set as the
        // timeout interval unchanged.
        return uSDKRouterInfo.Builder()
                .setSSID(wifiInfo.name)
                .setBSSID(wifiInfo.mac)
                .setPassword(wifiInfo.password)
                .setTimeoutInterval(timeout)
                .build()
    }
}
