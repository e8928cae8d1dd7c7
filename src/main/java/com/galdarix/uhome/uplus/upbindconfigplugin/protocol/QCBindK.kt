/*
 * Quick-connect bind driven by the pack manager's device listener. startBind resets the per-run
 * state, registers timeout, device-info and failure listeners for the device id, and opens the
 * near connection. A device-info report may raise a type-id-and-model event. The Wi-Fi-less bind
 * starts on the first ONLINE_READY report, and a later OFFLINE report is passed on. The bound id
 * is kept so updateRouterInfo can later send the router to the bound device, and retryBind is
 * stopBind followed by startBind with the same callback.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.protocol

import android.app.Activity
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindError
import com.galdarix.uhome.uplus.upbindconfigplugin.Log
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.QCBindCallback
import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.IPackManager
import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.OnlineStateV2
import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.UsdkPackManager
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure

/**
 * Quick-connect bind of a device found nearby: watch the device, connect to it over the near
 * channel, and once it is online and ready bind it without Wi-Fi; the router is given to the bound
 * device afterwards with updateRouterInfo. Events go to the callback as they happen.
 */
class QCBindK(
    private val deviceId: String?,
    private val activity: Activity?,
    private val isLocal: Boolean,
    private val packManager: IPackManager = UsdkPackManager
) : IBindK<QCBindCallback> {

    companion object {
        /** The device id the bind gave the device. */
        const val EVENT_DEVICE_ID = "400001"
        /** The near connection failed or timed out. */
        val EVENT_QC_CONNECT_FAILED: String = BindError.QC_ERROR_QC_CONNECT_FAIL_OR_TIMEOUT.retCode
        /** Giving the router to the device failed. */
        const val EVENT_CONFIG_FAILED = "520002"
        const val EVENT_TYPE_ID_AND_MODEL = "typeIdAndModel"
        const val EVENT_SSID = "ssid"
        const val EVENT_DEVICE_OFFLINE = "deviceOffline"

        /**
         * Returns the interface; the product id becomes the constructor's deviceId, and the
         * default UsdkPackManager is used.
         */
        fun initBind(productId: String?, activity: Activity?, isLocal: Boolean): IBindK<QCBindCallback> {
            return QCBindK(productId, activity, isLocal)
        }
    }

    /**
     * Null until startBind runs; retryBind and updateRouterInfo do nothing while it is null.
     */
    private var callback: QCBindCallback? = null
    /**
     * Keeps the bind from starting twice when ONLINE_READY arrives more than once in one run.
     */
    private var bindStarted = false
    /**
     * The id from the bind's success, which updateRouterInfo prefers over deviceId.
     */
    private var boundDeviceId: String? = null
    /**
     * The last type id sent, so repeated reports with the same type id raise only one event.
     */
    private var reportedTypeId: String? = null
    /**
     * Set on the first ONLINE_READY; an OFFLINE state before that is not reported.
     */
    private var wasOnline = false

    override fun startBind(callback: QCBindCallback) {
        Log.logger().debug("UPBindConfigPlugin QCBindK startBind deviceId = {}, isLocal = {}", deviceId, isLocal)
        this.callback = callback
        // Resetting here lets a retry bind again and report the type id and offline state afresh.
        bindStarted = false
        boundDeviceId = null
        reportedTypeId = null
        wasOnline = false
        // Registered before the connection is opened, so device reports that follow qcConnect have
        // a listener.
        packManager.setDeviceListener(deviceId, ::onConnectTimeout, ::onDeviceInfo, ::onFailure)
        // A failed connect sends the connect-failed event and then the failure itself to the
        // callback passed to this call.
        packManager.qcConnect(deviceId, isLocal) { failure ->
            callback.onEvent(EVENT_QC_CONNECT_FAILED)
            onFailure(failure)
        }
    }

    override fun retryBind() {
        val current = callback ?: return
        // Stopping first removes the old listener and connection before startBind registers new
        // ones.
        stopBind()
        startBind(current)
    }

    override fun stopBind() {
        Log.logger().debug("UPBindConfigPlugin QCBindK stopBind deviceId = {}", deviceId)
        // Both completion callbacks are ignored. callback and boundDeviceId are kept, so
        // updateRouterInfo and retryBind still work after a stop.
        packManager.removeDeviceListener(deviceId) {}
        packManager.qcDisconnect(deviceId) {}
    }

    /**
     * Gives the bound device the router; success is reported as the ssid event, failure as a
     * configuration failure.
     */
    fun updateRouterInfo(wiFiInfo: WiFiInfo, isRetry: Boolean) {
        val current = callback ?: return
        Log.logger().debug("UPBindConfigPlugin QCBindK updateRouterInfo ssid = {}, isRetry = {}", wiFiInfo.name, isRetry)
        // Uses the id from the bind's success when there is one, and otherwise the id given at
        // construction; isRetry is only logged.
        packManager.updateRouterInfo(wiFiInfo, boundDeviceId ?: deviceId, {
            current.onSsidEvent(EVENT_SSID, wiFiInfo.name)
        }, { failure ->
            current.onEvent(EVENT_CONFIG_FAILED)
            current.onConfigFailure(failure)
        })
    }

    /**
     * A connect timeout is reported like a connect failure: the same event, then a BindFailure
     * with the code and text of QC_ERROR_QC_CONNECT_FAIL_OR_TIMEOUT.
     */
    private fun onConnectTimeout() {
        callback?.onEvent(EVENT_QC_CONNECT_FAILED)
        val failure = BindFailure()
        failure.retCode = BindError.QC_ERROR_QC_CONNECT_FAIL_OR_TIMEOUT.retCode
        failure.retInfo = BindError.QC_ERROR_QC_CONNECT_FAIL_OR_TIMEOUT.retInfo
        onFailure(failure)
    }

    private fun onFailure(failure: BindFailure) {
        callback?.onFailure(failure)
    }

    private fun onDeviceInfo(deviceInfo: DeviceInfo) {
        val current = callback ?: return
        val typeId = deviceInfo.typeId
        // For example, reports with typeId "A", "A", "B" give two events, and a null or empty type
        // id gives none.
        if (!typeId.isNullOrEmpty() && typeId != reportedTypeId) {
            reportedTypeId = typeId
            current.onTypeIdAndModelEvent(EVENT_TYPE_ID_AND_MODEL, typeId, deviceInfo.productCode)
        }
        when (deviceInfo.onlineStateV2) {
            OnlineStateV2.ONLINE_READY -> {
                wasOnline = true
                if (!bindStarted) {
                    bindStarted = true
                    // Runs once per startBind; later ONLINE_READY reports only keep wasOnline set.
                    bind(current)
                }
            }
            // Every OFFLINE report after the device was ready sends an event, so repeated reports
            // repeat it.
            OnlineStateV2.OFFLINE -> if (wasOnline) {
                current.onDeviceOfflineEvent(EVENT_DEVICE_OFFLINE, OnlineStateV2.OFFLINE.name)
            }
            else -> Unit
        }
    }

    private fun bind(current: QCBindCallback) {
        // On success the bound id is saved before the events go out, so an updateRouterInfo call
        // made from them targets that id. On failure, the bind-failure and the general failure
        // methods both get the same BindFailure.
        packManager.bindDeviceWithoutWifi(deviceId, { success ->
            boundDeviceId = success.deviceId
            current.onDeviceIdEvent(EVENT_DEVICE_ID, success.deviceId)
            current.onSuccess(success)
        }, { failure ->
            current.onBindFailure(failure)
            current.onFailure(failure)
        })
    }
}
