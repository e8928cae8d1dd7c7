/*
 * Runs a device bind through BindConfigManager's QC bind flow and reports progress in two rate
 * steps. The constructor adds a connect-device step (rateId 1) and a connect-network step (rateId
 * 2) to rateList and sets currentBindType to QC_BIND. startBind marks the cached binding info as a
 * QC bind, shows step 1 and starts the QC bind with a callback. On success it shows step 2 and
 * then either sends router Wi-Fi details through updateRouterInfo or finishes at once. Each path
 * that ends the flow stops the QC bind on the manager, either directly or through stopBind from
 * handleUnitException.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import android.content.Context

import androidx.fragment.app.Fragment

import com.galdarix.library.common.util.NetUtil
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.usecase.UnitException
import com.galdarix.uhome.uplus.bind.protocol.getLoggerClient
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.upbindconfigplugin.BindConfigManager
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.QCBindCallback
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo

class QCBindPresenter constructor(view: BindContract.View, context: Context, private val deviceId: String) : BindPresenter(view, context){

    /**
     * Holds the uplusId from a successful QC bind. It stays null until onSuccess runs, and it is
     * passed with the device id to setCacheParameter and to the log lines.
     */
    var typeId: String? = null

    /**
     * startBind reads rateList[0] and rateList[1], so these two entries must be the first two
     * added, in this order: connect device, then connect network.
     */
    init {
        val bindRateInfoConnect = BindRateInfo()
        bindRateInfoConnect.rateId = 1
        bindRateInfoConnect.text = LanguageManager.getHintText("device_connecting",R.string.device_connecting,context)
        bindRateInfoConnect.bindRateType = BindRateInfo.BindRateType.CONNECT_DEVICE
        rateList.add(bindRateInfoConnect)

        val bindRateInfoConfigNet = BindRateInfo()
        bindRateInfoConfigNet.rateId = 2
        bindRateInfoConfigNet.text = LanguageManager.getHintText("device_connecting_network",R.string.device_connecting_network,context)
        bindRateInfoConfigNet.bindRateType = BindRateInfo.BindRateType.CONNECT_NETWORK
        rateList.add(bindRateInfoConfigNet)

        currentBindType = QC_BIND
    }
    override fun startBind() {
        super.startBind()
        getLoggerClient().info("BindingDevice.QCBindPresenter startBind ")
        val activity = (view as? Fragment)?.activity

        // Set before the QC bind starts, so the shared DeviceBindDataCache binding info records
        // that the current binding is a QC bind type.
        DeviceBindDataCache.getInstance().bindingInfo.isQCBindDeviceType = true
        executeRate(rateList[0].rateId)


        // activity is null when the view is not a Fragment. The trailing true is the last argument
        // to startQCBind.
        BindConfigManager.getInstance()
                .startQCBind(deviceId, activity,
                        object : QCBindCallback {
                            override fun onSuccess(bindSuccess: BindSuccess?) {
                                // Both values are read from a nullable BindSuccess, so a null
                                // result leaves typeId and bindingInfo.deviceId null.
                                typeId = bindSuccess?.uplusId
                                bindingInfo.deviceId = bindSuccess?.deviceId

                                executeRate(rateList[1].rateId)

                                // When isQCBindNeedWifi is set, the flow is not finished here.
                                // Only a later onSsidEvent or onConfigFailure calls handleSuccess,
                                // unless a failure ends the flow first. Otherwise the QC bind is
                                // stopped, the ids are cached and handleSuccess gets false.
                                if(bindingInfo.isQCBindNeedWifi){

                                    getLoggerClient().info("BindingDevice.QCBindPresenter startBind onSuccess updateRouterInfo typeId={},deviceId={},",typeId,bindSuccess?.deviceId)
                                    updateRouterInfo()
                                }else{
                                    getLoggerClient().info("BindingDevice.QCBindPresenter startBind onSuccess handleSuccess typeId={},deviceId={},",typeId,bindSuccess?.deviceId)
                                    BindConfigManager.getInstance().stopQCBind()
                                    setCacheParameter(bindingInfo.deviceId,typeId)
                                    handleSuccess(false)
                                }
                            }
                            override fun onFailure(bindFailure: BindFailure?) {
                                getLoggerClient().info("BindingDevice.QCBindPresenter startBind onFailure typeId={},retCode={},retInfo={}",typeId,bindFailure?.retCode,bindFailure?.retInfo)
                                // onFailure and onBindFailure differ only in the error kind,
                                // FAILURE here and QC_BIND_ERROR below. Both copy retCode and
                                // retInfo and go through handleUnitException, which also stops the
                                // bind.
                                val uniException = UnitException(UnitException.Error.FAILURE)
                                uniException.retCode = bindFailure?.retCode
                                uniException.retInfo = bindFailure?.retInfo
                                handleUnitException(uniException)
                            }
                            override fun onBindFailure(bindFailure: BindFailure?) {
                                getLoggerClient().info("BindingDevice.QCBindPresenter startBind onBindFailure typeId={},retCode={},retInfo={}",typeId,bindFailure?.retCode,bindFailure?.retInfo)
                                val uniException = UnitException(UnitException.Error.QC_BIND_ERROR)
                                uniException.retCode = bindFailure?.retCode
                                uniException.retInfo = bindFailure?.retInfo
                                handleUnitException(uniException)
                            }

                            override fun onConfigFailure(bindFailure: BindFailure?) {
                                getLoggerClient().info("BindingDevice.QCBindPresenter startBind onConfigFailure typeId={},retCode={},retInfo={}",typeId,bindFailure?.retCode,bindFailure?.retInfo)
                                // A network configuration failure still ends through
                                // handleSuccess: the flag is cleared, the QC bind is stopped, the
                                // ids are cached, and handleSuccess receives false.
                                bindingInfo.isQCBindConfigNetWorkSuccess = false
                                BindConfigManager.getInstance().stopQCBind()
                                setCacheParameter(bindingInfo.deviceId,typeId)
                                handleSuccess(bindingInfo.isQCBindConfigNetWorkSuccess)

                            }
                            override fun onEvent(bindEvent: String?) {
                                getLoggerClient().info("BindingDevice.QCBindPresenter startBind onEvent typeId={},bindEvent={},",typeId,bindEvent)
                                bindEvent?.let {
                                    // Codes 520002 and 530002 only clear the network success flag,
                                    // and only when Wi-Fi config is needed; they do not end the
                                    // flow. Code 500002 ends it as QC_CONNECT_ERROR with that code
                                    // as retCode. Any other code is only logged.
                                    when(it){
                                        "520002","530002" -> {
                                            if(bindingInfo.isQCBindNeedWifi){
                                                bindingInfo.isQCBindConfigNetWorkSuccess = false
                                            }
                                        }
                                        "500002" -> {
                                            val uniException = UnitException(UnitException.Error.QC_CONNECT_ERROR)
                                            uniException.retCode = "500002"
                                            handleUnitException(uniException)
                                        }
                                    }
                                }
                            }

                            override fun onSsidEvent(ssidEvent: String?, ssidInfo: String?) {
                                getLoggerClient().info("BindingDevice.QCBindPresenter onSsidEvent onSsidEvent typeId={},ssidEvent={}, ssidInfo={},",typeId,ssidEvent,ssidInfo)
                                // This is the success path after Wi-Fi details were sent: the flag
                                // is set to true before stopping, so handleSuccess receives true.
                                bindingInfo.isQCBindConfigNetWorkSuccess = true
                                BindConfigManager.getInstance().stopQCBind()
                                setCacheParameter(bindingInfo.deviceId, typeId)
                                handleSuccess(bindingInfo.isQCBindConfigNetWorkSuccess)
                            }
                            // Offline, device-id and type/model events are received but ignored.
                            override fun onDeviceOfflineEvent(offlineDeviceId: String?, offlineInfo: String?) {}
                            override fun onDeviceIdEvent(eventDeviceId: String?, eventInfo: String?) {}
                            override fun onTypeIdAndModelEvent(deviceTypeId: String?, model: String?, extra: String?) {}
                        }, true)
    }


    /**
     * Builds a WiFiInfo from the ssid, bssid and password in bindingInfo and hands it to
     * configQCBind. It is called from onSuccess when isQCBindNeedWifi is true.
     */
    fun updateRouterInfo(){
        val wifiInfo = WiFiInfo();
        wifiInfo.name = bindingInfo.ssid;
        wifiInfo.mac = NetUtil.correctBSSID(bindingInfo.bssid);
        wifiInfo.password = bindingInfo.password
        // The password argument is replaced by a fixed mask string, so the real password is not
        // written to the log.
        getLoggerClient().info("BindingDevice.QCBindPresenter updateRouterInfo name，mac,password={}",wifiInfo.name,wifiInfo.mac,"******")
        BindConfigManager.getInstance().configQCBind(wifiInfo)
    }

    /**
     * The manager's QC session is stopped before the base stopBind runs its own teardown.
     */
    override fun stopBind() {
        BindConfigManager.getInstance().stopQCBind()
        super.stopBind()
    }
    /**
     * After the base handling, every exception also calls stopBind, which ends the QC session.
     */
    override fun handleUnitException(throwable: Throwable) {
        super.handleUnitException(throwable)
        stopBind()
    }

}
