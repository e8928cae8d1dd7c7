/*
 * Connects the plugin's device-binding operations to the uSDK device manager, device scanner and
 * Binding singletons. Most calls look up a device by id, run the matching uSDK operation and hand
 * the outcome back through callback wrappers that call the caller's lambdas. A failed check or
 * lookup is reported as a BindFailure through failCallback, and the method then returns without
 * doing anything more. One listener and one DeviceInfo are kept on this object and shared across
 * calls. uSDK online and control states are mapped to the plugin's OnlineStateV2 and ControlState
 * values, and any state that is not listed maps to null.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.delegate

import com.galdarix.uhome.uplus.upbindconfigplugin.BindConfigManager
import com.galdarix.uhome.uplus.upbindconfigplugin.Log
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindError
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess
import com.galdarix.uhome.uplus.upbindconfigplugin.protocol.DeviceInfo
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo
import com.galdarix.uhome.usdk.api.DeviceListener
import com.galdarix.uhome.usdk.api.QCConnectInfo
import com.galdarix.uhome.usdk.api.uSDKDevice
import com.galdarix.uhome.usdk.api.uSDKDeviceManager
import com.galdarix.uhome.usdk.api.uSDKDeviceOnlineStateV2
import com.galdarix.uhome.usdk.api.uSDKFaultInformation
import com.galdarix.uhome.usdk.base.api.DeviceControlState
import com.galdarix.uhome.usdk.bind.Binding
import com.galdarix.uhome.usdk.bind.WithoutWifiBindInfo
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice
import com.galdarix.uhome.usdk.scanner.DeviceScanner

object UsdkPackManager: IPackManager {

    /**
     * Timeouts passed to uSDK calls: 5 for reading the configured router, 30 for binding without
     * Wi-Fi and 65 for building router info; the unit is whatever those APIs take.
     */
    private const val TIMEOUT_5 = 5
    private const val TIMEOUT_30 = 30
    private const val TIMEOUT_65 = 65

    /**
     * Holds only the listener made by the latest setDeviceListener call, and that is the one
     * removeDeviceListener detaches.
     */
    private var deviceListener: DeviceListener? =null

    /**
     * A single shared instance that is filled in place on each first callback and passed by
     * reference, so holders of it see later changes.
     */
    internal var deviceInfo = DeviceInfo()

    /**
     * Registers a fresh listener and then reports the device's current state at once, so the
     * caller does not have to wait for a change. If the id is unknown, failCallback fires and no
     * first callback follows.
     */
    override fun setDeviceListener(
        deviceId: String?,
        timeoutCallback: () -> Unit,
        deviceInfoCallback: (deviceInfo: DeviceInfo) -> Unit,
        failCallback: (bindFailure: BindFailure) -> Unit
    ) {
        //绑定我们的设备监听器
        Log.logger().debug("UPBindConfigPlugin UsdkPackManager setDeviceListener, deviceId = $deviceId")
        val device: uSDKDevice? = getDevice(deviceId, failCallback)

        // The stored listener is replaced even when the device was not found, and the earlier one
        // can then no longer be detached through this object.
        deviceListener =  SetDeviceListenerCallback(deviceInfoCallback,timeoutCallback)
        device?.addDeviceListener(deviceListener)

        //初次回调
        if(null!=device){
            // For example, OnlineNotReady becomes ONLINE_NOT_READY, and a state missing from this
            // list leaves onlineStateV2 null.
            deviceInfo.onlineStateV2 = when(device.onlineStateV2){
                uSDKDeviceOnlineStateV2.Offline -> OnlineStateV2.OFFLINE
                uSDKDeviceOnlineStateV2.OnlineNotReady -> OnlineStateV2.ONLINE_NOT_READY
                uSDKDeviceOnlineStateV2.OnlineReady -> OnlineStateV2.ONLINE_READY
                else -> null
            }

            deviceInfo.controlState = when(device.deviceControlState){
                DeviceControlState.NONE -> ControlState.NONE
                DeviceControlState.CONTROLLABLE -> ControlState.CONTROLLABLE
                DeviceControlState.CONTROLLABLE_AND_AUTHORIZED -> ControlState.CONTROLLABLE_AND_AUTHORIZED
                DeviceControlState.NEAR_CONTROLLABLE -> ControlState.NEAR_CONTROLLABLE
                DeviceControlState.CONTROLLABLE_NEW_FLOW -> ControlState.CONTROLLABLE_NEW_FLOW
                else -> null
            }

            var sdkFaultInformation: uSDKFaultInformation? = device.sdkFaultInformation

            // Null when the device has no fault information or that information has no state code;
            // otherwise the code is given as text.
            deviceInfo.faultInformationStateCode = sdkFaultInformation?.stateCode?.toString()

            // The typeId field takes the device's uplusId.
            deviceInfo.typeId = device.uplusId
            deviceInfo.productCode = device.productCode
            Log.logger().debug("UPBindConfigPlugin UsdkPackManager first callback, deviceInfo = $deviceInfo")
            deviceInfoCallback(deviceInfo)
        }
    }

    /**
     * Detaches the listener saved by setDeviceListener; an unknown id only triggers failCallback.
     */
    override fun removeDeviceListener(deviceId: String?, failCallback: (bindFailure: BindFailure) -> Unit) {
        Log.logger().debug("UPBindConfigPlugin UsdkPackManager removeDeviceListener, deviceId = $deviceId")

        val device: uSDKDevice? = getDevice(deviceId, failCallback)
        device?.removeDeviceListener(deviceListener)
    }

    /**
     * Connects with all properties requested and a flow type of 1 for manual configuration and 0
     * otherwise. The connect is attempted only when the device is found.
     */
    override fun qcConnect(deviceId: String?, isManualConfig: Boolean, failCallback: (bindFailure: BindFailure) -> Unit) {
        Log.logger().debug("UPBindConfigPlugin UsdkPackManager qcConnect, deviceId = $deviceId")

        val device: uSDKDevice? = getDevice(deviceId, failCallback)

        //获取到所有的属性值
        val qcConnectInfo = QCConnectInfo.Builder()
            .setGetAllProperty(true)
            .setQCFlowType(if(isManualConfig){1}else{0})
            .build()

        // Errors from the connection reach the caller through QcConnectCallback, which wraps
        // failCallback.
        device?.QCConnect(qcConnectInfo, QcConnectCallback(failCallback))
    }

    override fun qcDisconnect(
        deviceId: String?,
        failCallback: (bindFailure: BindFailure) -> Unit
    ) {
        Log.logger().debug("UPBindConfigPlugin UsdkPackManager qcDisconnect, deviceId = $deviceId")

        val device: uSDKDevice? = getDevice(deviceId, failCallback)
        // The disconnect callback takes none of the caller's callbacks, so only a missing device
        // is reported back.
        device?.QCDisconnect(QcDisconnectCallback())
    }

    /**
     * Runs three checks in order, and each one ends the call with a failure: blank id gives
     * 900003, a device not among scanned configurable devices gives the not-in-configuration-mode
     * error, and a null builder result gives 900000. Only after all three does it start the uSDK
     * bind.
     */
    override fun bindDeviceWithoutWifi(
        deviceId: String?,
        successCallback: (bindSuccess: BindSuccess) -> Unit,
        failCallback: (bindFailure: BindFailure) -> Unit
    ) {
        Log.logger().debug("UPBindConfigPlugin UsdkPackManager bindDeviceWithoutWifi, deviceId = $deviceId")

        // Null, empty and whitespace-only ids such as "  " are all rejected here.
        if(deviceId.isNullOrBlank()){

            Log.logger().debug("UPBindConfigPlugin UsdkPackManager bindDeviceWithoutWifi, deviceId isBlank")

            val bindFailure = BindFailure()
            bindFailure.retCode = "900003"
            bindFailure.retInfo = "非法参数错误"
            failCallback(bindFailure)
            return
        }

        // Unlike the other operations, this looks in the scanner's current list rather than the
        // device manager, so the device must have been discovered in configuration mode.
        val configurableDevice = getConfigurableDevice(deviceId)

        if(null==configurableDevice){

            Log.logger().debug("UPBindConfigPlugin UsdkPackManager bindDeviceWithoutWifi, configurableDevice == null")

            val bindFailure = BindFailure()
            bindFailure.retCode = BindError.BIND_ERROR_DEVICE_NOT_IN_CONFIGURATION_MODE.retCode
            bindFailure.retInfo =   BindError.BIND_ERROR_DEVICE_NOT_IN_CONFIGURATION_MODE.retInfo
            failCallback(bindFailure)
            return
        }

        val wifiBindInfo = WithoutWifiBindInfo.Builder()
            .setConfigurableDevice(configurableDevice)
            .timeout(TIMEOUT_30)
            .build()

        if(null==wifiBindInfo){

            Log.logger().debug("UPBindConfigPlugin UsdkPackManager bindDeviceWithoutWifi, wifiBindInfo == null")

            val bindFailure = BindFailure()
            bindFailure.retCode = "900000"
            bindFailure.retInfo = "操作失败"
            failCallback(bindFailure)
            return
        }

        Binding.getSingleInstance().bindDeviceWithoutWifi(wifiBindInfo,BindDeviceWithoutWifiCallback(successCallback,failCallback))
    }

    /**
     * 获取扫描到的对应deviceId的设备
     */
    private fun  getConfigurableDevice(deviceId: String?): ConfigurableDevice?{

        // Reads the scanner's current list of configurable devices at the moment of the call.
        val deviceScanner = DeviceScanner.getSingleInstance()

        val configurableDevices = deviceScanner.getConfigurableDevices()

        //待连接的可配置设备
        val wantConnectDeviceId = deviceId

        var configurableDevice: ConfigurableDevice? = null

        // Linear search in which the first item whose devId equals the id wins, so duplicates
        // after it are ignored. A null item has a null devId and so never matches a non-blank id.
        loop@ for (item: ConfigurableDevice? in configurableDevices) {

            val devId = item?.devId

            if (devId == wantConnectDeviceId) {
                configurableDevice = item
                break@loop
            }
        }

        // Null when no scanned device matched.
        return configurableDevice
    }

    /**
     * Needs no device id, and its failCallback carries no BindFailure details.
     */
    override fun getConfigRouterInfo(
        successCallback: (wiFiInfo: WiFiInfo) -> Unit,
        failCallback: () -> Unit
    ) {
        Log.logger().debug("UPBindConfigPlugin UsdkPackManager getConfigRouterInfo")

        Binding.getSingleInstance().getConfigRouterInfo(TIMEOUT_5,GetConfigRouterInfoCallback(successCallback,failCallback))
    }

    /**
     * Rejects a blank device id or a blank Wi-Fi name with 900003. It then builds the router info
     * through BindConfigManager's routeInfoProduct before looking up the device, so that object is
     * created even when the id is unknown.
     */
    override fun updateRouterInfo(
        wiFiInfo: WiFiInfo,
        deviceId: String?,
        successCallback: () -> Unit,
        failCallback: (bindFailure: BindFailure) -> Unit
    ) {
        Log.logger().debug("UPBindConfigPlugin UsdkPackManager updateRouterInfo, deviceId = $deviceId")

        if(deviceId.isNullOrBlank()){
            val bindFailure = BindFailure()
            bindFailure.retCode = "900003"
            bindFailure.retInfo = "非法参数错误"
            failCallback(bindFailure)
            return
        }

        val name = wiFiInfo.name
        if(name.isNullOrBlank()){
            val bindFailure = BindFailure()
            bindFailure.retCode = "900003"
            bindFailure.retInfo = "非法参数错误"
            failCallback(bindFailure)
            return
        }

        //创建RouterInfo
        val uSDKRouterInfo= BindConfigManager.getInstance()
            .routeInfoProduct
            .createRouterInfo(wiFiInfo, TIMEOUT_65)

        if(null==uSDKRouterInfo){

            Log.logger().debug("UPBindConfigPlugin UsdkPackManager updateRouterInfo, uSDKRouterInfo == null")

            val bindFailure = BindFailure()
            bindFailure.retCode = "900000"
            bindFailure.retInfo = "操作失败"
            failCallback(bindFailure)
            return
        }

        // A missing device is reported through failCallback inside getDevice, and the ?. below
        // then skips the update.
        val device: uSDKDevice? = getDevice(deviceId,failCallback)

        device?.updateRouterSSID(uSDKRouterInfo, UpdateRouterInfoCallback(successCallback,failCallback))
    }

    /**
     * 获取对应deviceId的device
     */
    private fun getDevice(deviceId: String?,failCallback: (bindFailure: BindFailure) -> Unit): uSDKDevice? {
        // Reports BIND_ERROR_DEVICE_NOT_EXIST on a miss but still returns null, which is why every
        // caller uses ?. afterwards.
        val deviceManager = uSDKDeviceManager.getSingleInstance()
        val device: uSDKDevice? = deviceManager.getDevice(deviceId)

        if(null==device){
            Log.logger().debug("UPBindConfigPlugin UsdkPackManager getDevice is null, deviceId = $deviceId")

            val bindFailure = BindFailure()
            bindFailure.retCode = BindError.BIND_ERROR_DEVICE_NOT_EXIST.retCode
            bindFailure.retInfo = BindError.BIND_ERROR_DEVICE_NOT_EXIST.retInfo
            failCallback(bindFailure)
        }
        return  device
    }

    /**
     * Has no failure callback, so a missing device and an unlisted state both give null and cannot
     * be told apart.
     */
    override fun getDeviceOnlineStateV2(
        deviceId: String?
    ): OnlineStateV2? {
        val deviceManager = uSDKDeviceManager.getSingleInstance()
        val device: uSDKDevice? = deviceManager.getDevice(deviceId)

        return device?.let {
            when(it.onlineStateV2){
                uSDKDeviceOnlineStateV2.Offline -> OnlineStateV2.OFFLINE
                uSDKDeviceOnlineStateV2.OnlineNotReady -> OnlineStateV2.ONLINE_NOT_READY
                uSDKDeviceOnlineStateV2.OnlineReady ->  OnlineStateV2.ONLINE_READY
                else -> null
            }
        }
    }

    /**
     * Like getDeviceOnlineStateV2, returns null both for an unknown id and for a control state
     * outside the listed five.
     */
    override fun getDeviceControlState(
        deviceId: String?
    ): ControlState? {
        val deviceManager = uSDKDeviceManager.getSingleInstance()
        val device: uSDKDevice? = deviceManager.getDevice(deviceId)
        return device?.let {
            when (it.deviceControlState) {
                DeviceControlState.NONE -> ControlState.NONE
                DeviceControlState.CONTROLLABLE -> ControlState.CONTROLLABLE
                DeviceControlState.CONTROLLABLE_AND_AUTHORIZED -> ControlState.CONTROLLABLE_AND_AUTHORIZED
                DeviceControlState.NEAR_CONTROLLABLE -> ControlState.NEAR_CONTROLLABLE
                DeviceControlState.CONTROLLABLE_NEW_FLOW -> ControlState.CONTROLLABLE_NEW_FLOW
                else -> null
            }
        }
    }
}
