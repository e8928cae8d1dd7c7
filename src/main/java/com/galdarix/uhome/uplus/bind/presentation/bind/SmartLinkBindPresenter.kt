/*
 * Runs a SmartLink bind on top of BindPresenter. The constructor registers two progress steps,
 * device connecting and then network connecting. startBind and restartBind begin configuration
 * only while the phone's current Wi-Fi SSID equals bindingInfo.ssid; otherwise they ask the view
 * for the router-interrupted dialog. config runs the BindBySmartLink use case off the main thread,
 * moves progress to the second step when the BIND phase arrives, and on SUCCESS caches the device
 * id and type id before handleSuccess. bindStatus is the shared state that restartBind and the
 * Wi-Fi callbacks branch on, and failures end in handleUnitException.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import android.content.Context
import android.text.TextUtils

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.domain.usecase.BindBySmartLink
import com.galdarix.uhome.uplus.bind.domain.usecase.UnitException
import com.galdarix.uhome.uplus.bind.domain.wifi.APScanner
import com.galdarix.uhome.uplus.bind.domain.wifi.MatchType
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.usdk.api.uSDKErrorConst

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SmartLinkBindPresenter @JvmOverloads constructor(view: BindContract.View,
                                      context: Context,
                                      private val onBindFailureListener: OnBindFailureListener? = null) : BindPresenter(view, context) {

    /**
     * Set to true by config and read only by restartBind, so returning from a router switch cannot
     * start a second SmartLink run.
     */
    private var isConfig = false

    /**
     * The order of the two adds matters: config picks the steps by position, rateList[0] before
     * the use case starts and rateList[1] on the BIND phase.
     */
    init {
        val bindRateInfo = BindRateInfo()
        bindRateInfo.rateId = 1
        bindRateInfo.text = LanguageManager.getHintText("device_connecting", R.string.device_connecting, context)
        bindRateInfo.bindRateType = BindRateInfo.BindRateType.CONNECT_DEVICE
        rateList.add(bindRateInfo)

        val bindRateInfo2 = BindRateInfo()
        bindRateInfo2.rateId = 2
        bindRateInfo2.text = LanguageManager.getHintText("device_connecting_network", R.string.device_connecting_network, context)
        bindRateInfo2.bindRateType = BindRateInfo.BindRateType.CONNECT_NETWORK
        rateList.add(bindRateInfo2)

        // Marks the shared presenter state as a SmartLink bind.
        currentBindType = BindPresenter.SL_BIND
    }


    override fun startBind() {
        super.startBind()

        loggerClient.info("BindingDevice.SmartLink START")

        // TextUtils.isEmpty is true for null, so the !! only runs on a non-empty wifiName; an
        // empty or null name falls back to the "U-" prefix.
        addScanFilter(if (TextUtils.isEmpty(productInfo.wifiName)) "U-" else productInfo.wifiName!!)

        // Configuration is only started on the router the user chose; on any other network the
        // user is asked to switch first.
        if (WifiHelper.getSsid(context) != bindingInfo.ssid) {
            view.showInterruptRouterFailureDialog(bindingInfo.ssid)
        } else {
            config()
        }
    }

    override fun restartBind() {
        super.restartBind()

        loggerClient.info("BindingDevice.SmartLink RESTART")

        val ssid = WifiHelper.getSsid(context)

        // Only three statuses do anything here. After a router switch, config runs if the phone is
        // back on the chosen SSID and it has not run yet. During config, a changed SSID only
        // reopens the dialog. After success, the view moves to the success page.
        if (bindStatus == BindStatus.SMARTLINK_SWITCH_ROUTER) {
            if (ssid == bindingInfo.ssid) {
                //连上了正确的路由器
                if (!isConfig) {
                    config()
                }
            } else {
                //连接了不正确的路由器
                view.showInterruptRouterFailureDialog(bindingInfo.ssid)
            }
        } else if (bindStatus == BindStatus.SMARTLINK_CONFIG) {
            if (ssid != bindingInfo.ssid) {
                view.showInterruptRouterFailureDialog(bindingInfo.ssid)
            }
        } else if (bindStatus == BindStatus.SUCCESS) {
            view.jumpBindSuccessPage()
        }
    }

    /**
     * Only records the status; configuration resumes in restartBind once the user comes back on
     * the right network.
     */
    override fun switchRouter() {
        bindStatus = BindStatus.SMARTLINK_SWITCH_ROUTER
    }

    /**
     * A matching SSID dismisses the dialog in any status. A different SSID shows it only during
     * SMARTLINK_CONFIG, so once the BIND phase sets bindStatus to BIND, network changes no longer
     * interrupt.
     */
    override fun onWifiConnect(ssid: String) {
        if (ssid != bindingInfo.ssid) {
            if (bindStatus == BindStatus.SMARTLINK_CONFIG) {
                view.showInterruptRouterFailureDialog(bindingInfo.ssid)
            }
        } else {
            view.dismissDialog()
        }
    }

    /**
     * A disconnect matters only while the SmartLink configuration is being sent.
     */
    override fun onWifiDisconnect() {
        if (bindStatus == BindStatus.SMARTLINK_CONFIG) {
            view.showInterruptRouterFailureDialog(bindingInfo.ssid)
        }
    }

    /**
     * The status is set before subscribing, so Wi-Fi callbacks that arrive while the use case
     * starts already see SMARTLINK_CONFIG.
     */
    private fun config() {
        bindStatus = BindStatus.SMARTLINK_CONFIG
        isConfig = true

        // The empty string only triggers the chain. The first progress step and the use case run
        // on the io scheduler, and the subscription is handed to addDisposable so the base
        // presenter can cancel it.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    executeRate(rateList[0].rateId)
                    BindBySmartLink().executeUseCase()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .filter { response ->
                    when (response.process) {
                        BindBySmartLink.Process.BIND -> {
                            executeRate(rateList[1].rateId)
                            bindStatus = BindStatus.BIND
                        }
                        else -> {
                        }
                    }
                    // Phases are handled on the main thread as a side effect; only the SUCCESS
                    // phase reaches subscribe, and every other phase is dropped.
                    response.process == BindBySmartLink.Process.SUCCESS
                }
                .doOnSubscribe { disposable -> addDisposable(disposable) }
                .subscribe({
                    //UI thread
                    setCacheParameter(it.deviceId, it.typeId)
                    // The device and type ids are cached before handleSuccess runs.
                    handleSuccess()
                }, { throwable: Throwable ->
                    //UI thread
                    handleUnitException(throwable)
                })
    }

    /**
     * Registers two prefix filters with APScanner: one for the given name and one for "uplus-".
     */
    private fun addScanFilter(apName: String) {
        val filter = APScanner.APScanFilter()
        filter.apName = apName
        filter.setType(MatchType.PREFIX)
        APScanner.addScanFilter(filter)

        val filter2 = APScanner.APScanFilter()
        filter2.apName = "uplus-"
        filter2.setType(MatchType.PREFIX)
        APScanner.addScanFilter(filter2)
    }

    /**
     * The base handling runs first. A UnitException whose retCode matches the uSDK no-ACK error is
     * passed to the listener instead of stopping, when a listener exists; any other error, or a
     * missing listener, calls stopBind.
     */
    override fun handleUnitException(throwable: Throwable) {
        super.handleUnitException(throwable)

        if (throwable is UnitException) {
            if (uSDKErrorConst.ERR_USDK_NOT_RECV_ACK.errorId == throwable.retCode.toInt() && onBindFailureListener != null) {
                onBindFailureListener.onSmartLinkFailure()
            } else {
                stopBind()
            }
        } else {
            stopBind()
        }
    }

    /**
     * Lets the owner take over when a SmartLink bind fails because the device sent no ACK.
     */
    interface OnBindFailureListener {
        fun onSmartLinkFailure()
    }
}
