/*
 * Sends new Wi-Fi router details to a device the uSDK already knows, instead of running a full
 * bind. The constructor adds one network step and sets currentBindType to QC_BIND_CONFIG.
 * startBind looks up the device by deviceId, builds router info from bindingInfo, shows the step
 * and calls updateRouterSSID. Success moves the view to the QC config success page. A missing
 * device or an SDK failure goes through handleUnitException, which then stops the bind.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import android.content.Context

import com.galdarix.library.common.util.NetUtil
import com.galdarix.uhome.control.local.api.UpdateProgress
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.domain.usecase.UnitException
import com.galdarix.uhome.uplus.bind.protocol.getLoggerClient
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.usdk.api.interfaces.IuSDKUpdateRouterSSIDCallBack
import com.galdarix.uhome.usdk.api.uSDKDeviceManager
import com.galdarix.uhome.usdk.api.uSDKRouterInfo
import com.galdarix.uhome.usdk.base.api.uSDKError

class QCOnlyConfigWifiPresenter constructor(view: BindContract.View, context: Context, private val deviceId: String) : BindPresenter(view, context) {

    companion object {
        /**
         * Timeout value given to setTimeoutInterval when the router info is built.
         */
        const val TIME_OUT_INTERVAL = 65
    }

    init {
        val bindRateInfo = BindRateInfo()
        bindRateInfo.rateId = 1
        bindRateInfo.text = LanguageManager.getHintText("configuring_network",R.string.configuring_network,context)
        bindRateInfo.bindRateType = BindRateInfo.BindRateType.CONNECT_NETWORK
        rateList.add(bindRateInfo)

        currentBindType = QC_BIND_CONFIG
    }

    override fun startBind() {
        super.startBind()
        getLoggerClient().info("BindingDevice.QCOnlyConfigWifiPresenter startBind ")
        //检查该设备是否存在
        val device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId)
        // A missing device ends the flow with DEVICE_NOT_EXIST before any progress step is shown.
        if (device == null) {
            getLoggerClient().info("BindingDevice QCOnlyConfigWifiPresenter startBind onFailure device==null")
            handleUnitException(UnitException(UnitException.Error.DEVICE_NOT_EXIST))
            return
        }
        //新建路由器信息
        val routeInfo = createRouterInfo()
        executeRate(rateList[0].rateId)
        device.updateRouterSSID(routeInfo,object : IuSDKUpdateRouterSSIDCallBack{
            override fun onSuccess(integer: Int) {
                getLoggerClient().info("BindingDevice QCOnlyConfigWifiPresenter onSuccess onFailure integer={}",integer)
                // Success jumps straight to the config success page instead of calling
                // handleSuccess; setCacheParameter is not called on this path.
                view.jumpQcConfigSuccessPage()
            }
            override fun onFailure(uSDKError: uSDKError) {
                getLoggerClient().info("BindingDevice QCOnlyConfigWifiPresenter updateRouterSSID onFailure uSDKError={}",uSDKError)
                val uniException = UnitException(UnitException.Error.QC_CONFIG_ERROR)
                // The numeric SDK error code is turned into a string for retCode, and its
                // description becomes retInfo.
                uniException.retCode = uSDKError.code.toString()
                uniException.retInfo = uSDKError.description
                handleUnitException(uniException)
            }
            // SDK progress updates are ignored; only the single step shown before the call is
            // displayed.
            override fun updateSSIDProgress(updateProgress: UpdateProgress) {}
        })

    }

    /**
     * The BSSID is passed through NetUtil.correctBSSID, the same way as in
     * QCBindPresenter.updateRouterInfo.
     */
    private fun createRouterInfo(): uSDKRouterInfo {
        val routerInfo = uSDKRouterInfo.Builder()
                .setSSID(bindingInfo.ssid)
                .setBSSID(NetUtil.correctBSSID(bindingInfo.bssid))
                .setPassword(bindingInfo.password)
                .setTimeoutInterval(TIME_OUT_INTERVAL)//设置超时
                .build()
        return routerInfo
    }

    /**
     * Every branch, including throwables that are not UnitException, calls stopBind after the base
     * handling, so the error kind does not change the teardown.
     */
    override fun handleUnitException(throwable: Throwable) {
        super.handleUnitException(throwable)
        if (throwable is UnitException) {
            val unit = throwable as UnitException?
            when {
                unit!!.error == UnitException.Error.DEVICE_NOT_EXIST -> stopBind()
                unit.error == UnitException.Error.QC_CONFIG_ERROR -> stopBind()
                else -> stopBind()
            }
        } else {
            stopBind()
        }
    }

    /**
     * Uses the configure-network text as the title in place of the base title.
     */
    override fun getBindTitle(): String {
        return LanguageManager.getHintText("configure_network",R.string.configure_network,context)
    }
}
