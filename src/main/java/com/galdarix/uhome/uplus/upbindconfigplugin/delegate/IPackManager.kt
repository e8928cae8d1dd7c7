/*
 * Declares the steps of a quick-connect bind, and each step reports through lambdas rather than a
 * return value. The steps are: watch the device and its timeout, connect to it nearby, bind it
 * without Wi-Fi, fetch the last used router, and send that router to the device. The two state
 * queries return at once and may give null. Device ids are nullable throughout.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.delegate

import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess
import com.galdarix.uhome.uplus.upbindconfigplugin.protocol.DeviceInfo

/**
 * The SDK calls the quick-connect bind runs on: watching the device, connecting to it nearby,
 * binding it without Wi-Fi and then giving it the router.
 */
interface IPackManager {

    fun setDeviceListener(
        deviceId: String?,
        timeoutCallback: () -> Unit,
        deviceInfoCallback: (deviceInfo: DeviceInfo) -> Unit,
        failCallback: (bindFailure: BindFailure) -> Unit
    )

    fun removeDeviceListener(deviceId: String?, failCallback: (bindFailure: BindFailure) -> Unit)

    fun qcConnect(deviceId: String?, isManualConfig: Boolean, failCallback: (bindFailure: BindFailure) -> Unit)

    fun qcDisconnect(deviceId: String?, failCallback: (bindFailure: BindFailure) -> Unit)

    fun bindDeviceWithoutWifi(
        deviceId: String?,
        successCallback: (bindSuccess: BindSuccess) -> Unit,
        failCallback: (bindFailure: BindFailure) -> Unit
    )

    /**
     * failCallback takes no argument, so a failed router lookup carries no error code.
     */
    fun getConfigRouterInfo(successCallback: (wiFiInfo: WiFiInfo) -> Unit, failCallback: () -> Unit)

    fun updateRouterInfo(
        wiFiInfo: WiFiInfo,
        deviceId: String?,
        successCallback: () -> Unit,
        failCallback: (bindFailure: BindFailure) -> Unit
    )

    fun getDeviceOnlineStateV2(deviceId: String?): OnlineStateV2?

    fun getDeviceControlState(deviceId: String?): ControlState?
}
