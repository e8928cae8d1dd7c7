/*
 * Adapts SDK callback interfaces to the plain lambdas of the quick-connect bind. Each class holds
 * the lambdas it is given. When the SDK answers, it builds a BindFailure, BindSuccess or WiFiInfo
 * and calls them, with failureOf turning an SDK error into a BindFailure. The device listener
 * writes into the shared UsdkPackManager.deviceInfo and passes that same object on each time, so
 * receivers see one mutable instance whose fields change across callbacks. Progress reports are
 * only logged.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.delegate

import com.galdarix.uhome.config.entity.ConfigRouterInfo
import com.galdarix.uhome.control.local.api.UpdateProgress
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindError
import com.galdarix.uhome.uplus.upbindconfigplugin.Log
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess
import com.galdarix.uhome.uplus.upbindconfigplugin.protocol.DeviceInfo
import com.galdarix.uhome.usdk.api.DeviceListener
import com.galdarix.uhome.usdk.api.QCConnectTimeoutType
import com.galdarix.uhome.usdk.api.interfaces.IuSDKUpdateRouterSSIDCallBack
import com.galdarix.uhome.usdk.api.uSDKDevice
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute
import com.galdarix.uhome.usdk.api.uSDKDeviceOnlineStateV2
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst
import com.galdarix.uhome.usdk.api.uSDKFaultInformation
import com.galdarix.uhome.usdk.base.api.ICallback
import com.galdarix.uhome.usdk.base.api.uSDKError
import com.galdarix.uhome.usdk.bind.BindProgress
import com.galdarix.uhome.usdk.bind.IBindResultCallback

/**
 * The SDK callbacks of UsdkPackManager, each turning the SDK's answer into the bind's models.
 */
internal fun failureOf(error: uSDKError?): BindFailure {
    // A null error becomes the fixed code 999999 with an unknown-error text. Otherwise the SDK's
    // numeric code becomes the code string, so a code of 12 becomes "12", and its description
    // becomes the text.
    val failure = BindFailure()
    if (error == null) {
        failure.retCode = "999999"
        failure.retInfo = "未知错误"
    } else {
        failure.retCode = error.code.toString()
        failure.retInfo = error.description
    }
    return failure
}

/**
 * Passes each change of the watched device on through the shared DeviceInfo; a quick-connect
 * timeout calls timeoutCallback.
 */
internal class SetDeviceListenerCallback(
    private val deviceInfoCallback: (deviceInfo: DeviceInfo) -> Unit,
    private val timeoutCallback: () -> Unit
) : DeviceListener() {

    override fun onUpdateOnlineStateV2(onlineState: uSDKDeviceOnlineStateV2?) {
        // A null state or one outside the three mapped values stores null, and the callback still
        // fires.
        UsdkPackManager.deviceInfo.onlineStateV2 = when (onlineState) {
            uSDKDeviceOnlineStateV2.Offline -> OnlineStateV2.OFFLINE
            uSDKDeviceOnlineStateV2.OnlineNotReady -> OnlineStateV2.ONLINE_NOT_READY
            uSDKDeviceOnlineStateV2.OnlineReady -> OnlineStateV2.ONLINE_READY
            else -> null
        }
        deviceInfoCallback(UsdkPackManager.deviceInfo)
    }

    override fun onUpdateFaultInformation(uSDKFaultInformation: uSDKFaultInformation?) {
        // A null fault information or state code clears the stored code to null.
        UsdkPackManager.deviceInfo.faultInformationStateCode = uSDKFaultInformation?.stateCode?.toString()
        deviceInfoCallback(UsdkPackManager.deviceInfo)
    }

    override fun onQCConnectTimeout(type: QCConnectTimeoutType?) {
        Log.logger().debug("UPBindConfigPlugin SetDeviceListenerCallback onQCConnectTimeout type = {}", type)
        timeoutCallback()
    }

    /**
     * The remaining listener events are ignored; only online state, fault information and the
     * connect timeout are forwarded.
     */
    override fun onDeviceOnlineStatusChange(device: uSDKDevice?, status: uSDKDeviceStatusConst?, errorCode: Int) {}

    override fun onDeviceBaseInfoChange(device: uSDKDevice?) {}

    override fun onDeviceAlarm(device: uSDKDevice?, alarms: MutableList<uSDKDeviceAlarm>?) {}

    override fun onDeviceAttributeChange(device: uSDKDevice?, attributes: MutableList<uSDKDeviceAttribute>?) {}

    override fun onSubDeviceListChange(device: uSDKDevice?, subDevices: ArrayList<uSDKDevice>?) {}
}

/**
 * Only a failed connection is reported; a connection shows as the device's online state.
 */
internal class QcConnectCallback(private val failCallback: (bindFailure: BindFailure) -> Unit) : ICallback<Void> {

    override fun onSuccess(result: Void?) {
        Log.logger().debug("UPBindConfigPlugin QcConnectCallback onSuccess")
    }

    /**
     * The SDK's own error is only logged; every connect failure is reported with the same
     * quick-connect fail-or-timeout code.
     */
    override fun onFailure(error: uSDKError?) {
        Log.logger().debug("UPBindConfigPlugin QcConnectCallback onFailure error = {}", error)
        val failure = BindFailure()
        failure.retCode = BindError.QC_ERROR_QC_CONNECT_FAIL_OR_TIMEOUT.retCode
        failure.retInfo = BindError.QC_ERROR_QC_CONNECT_FAIL_OR_TIMEOUT.retInfo
        failCallback(failure)
    }
}

/**
 * Disconnect results are only logged; no caller is told of them.
 */
internal class QcDisconnectCallback : ICallback<Void> {

    override fun onSuccess(result: Void?) {
        Log.logger().debug("UPBindConfigPlugin QcDisconnectCallback onSuccess")
    }

    override fun onFailure(error: uSDKError?) {
        Log.logger().debug("UPBindConfigPlugin QcDisconnectCallback onFailure error = {}", error)
    }
}

internal class BindDeviceWithoutWifiCallback(
    private val successCallback: (bindSuccess: BindSuccess) -> Unit,
    private val failCallback: (bindFailure: BindFailure) -> Unit
) : IBindResultCallback<uSDKDevice> {

    /**
     * Bind progress is only logged; deviceId and typeId are not passed on.
     */
    override fun notifyProgress(progress: BindProgress?, deviceId: String?, typeId: String?) {
        Log.logger().debug("UPBindConfigPlugin BindDeviceWithoutWifiCallback progress = {}", progress)
    }

    override fun onSuccess(device: uSDKDevice?) {
        // A success without a device is reported as a failure with the unknown-error code from
        // failureOf(null).
        if (device == null) {
            failCallback(failureOf(null))
            return
        }
        val success = BindSuccess()
        success.deviceId = device.deviceId
        success.uplusId = device.uplusId
        successCallback(success)
    }

    override fun onFailure(error: uSDKError?) {
        failCallback(failureOf(error))
    }
}

/**
 * The router the phone's device configuration last used, as a WiFiInfo.
 */
internal class GetConfigRouterInfoCallback(
    private val successCallback: (wiFiInfo: WiFiInfo) -> Unit,
    private val failCallback: () -> Unit
) : ICallback<ConfigRouterInfo> {

    /**
     * A null router info counts as failure; otherwise ssid, bssid and password become the
     * WiFiInfo's name, mac and password.
     */
    override fun onSuccess(routerInfo: ConfigRouterInfo?) {
        if (routerInfo == null) {
            failCallback()
            return
        }
        val wiFiInfo = WiFiInfo()
        wiFiInfo.name = routerInfo.ssid
        wiFiInfo.mac = routerInfo.bssid
        wiFiInfo.password = routerInfo.password
        successCallback(wiFiInfo)
    }

    /**
     * The error is dropped, since failCallback takes no argument.
     */
    override fun onFailure(error: uSDKError?) {
        failCallback()
    }
}

/**
 * Progress is only logged; success and failure are passed on, failure through failureOf.
 */
internal class UpdateRouterInfoCallback(
    private val successCallback: () -> Unit,
    private val failCallback: (bindFailure: BindFailure) -> Unit
) : IuSDKUpdateRouterSSIDCallBack {

    override fun updateSSIDProgress(updateProgress: UpdateProgress?) {
        Log.logger().debug("UPBindConfigPlugin UpdateRouterInfoCallback progress = {}", updateProgress)
    }

    /**
     * The Int result is ignored; any success completes.
     */
    override fun onSuccess(result: Int?) {
        successCallback()
    }

    override fun onFailure(error: uSDKError?) {
        failCallback(failureOf(error))
    }
}
