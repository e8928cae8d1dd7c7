/*
 * Runs device binding over the device's own Wi-Fi hotspot (SoftAP). The phone joins the hotspot,
 * BindBySoftAP sends the configuration, the phone returns to the home router, and the flow waits
 * for a SUCCESS stage. fbb holds the hotspot SSID/BSSID. startBind, onWifiConnect and restart
 * paths fill it, then config() reuses it to skip scanning or connecting. bindStatus records the
 * step reached. Errors go through handleUnitException, which sets a failure status and shows a
 * dialog. restartBind, onWifiConnect and onWifiDisconnect read that status to resume or re-prompt,
 * so every path must leave bindStatus set consistently.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.usecase.BindBySoftAP
import com.galdarix.uhome.uplus.bind.domain.usecase.UnitException
import com.galdarix.uhome.uplus.bind.domain.wifi.APConnector
import com.galdarix.uhome.uplus.bind.domain.wifi.APConnectorForTarget30
import com.galdarix.uhome.uplus.bind.domain.wifi.APRouteHolder
import com.galdarix.uhome.uplus.bind.domain.wifi.FreBssidBean
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.util.BindConfig
import com.galdarix.uhome.uplus.bind.util.LanguageManager

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * SoftAP绑定模式实现类
 * 定义了绑定流程 步骤、进度 等内容
 */
class SoftAPBindPresenter(view: BindContract.View, context: Context) : BindPresenter(view, context) {

    //APBssidBean
    private var fbb: FreBssidBean? = null

    //SoftAP配网次数
    private var configNum = 0
    /**
     * Upper bound on full re-runs of config() after SOFTAP_13016_ERROR. configNum is private and
     * only incremented in handleUnitException, so the limit covers the whole life of this
     * presenter.
     */
    private var configNumMax = 10

    /**
     * Registers the three progress steps in a fixed order. config() and handleUnitException
     * address them by list index 0, 1 and 2 (rateIds 1, 2, 3), so changing the order or inserting
     * a step shifts which label each stage lights up.
     */
    init {
        BindRateInfo().apply {
            rateId = 1
            text = LanguageManager.getHintText("device_connecting", R.string.device_connecting, context)
            bindRateType = BindRateInfo.BindRateType.CONNECT_DEVICE
            rateList.add(this)
        }
        BindRateInfo().apply {
            rateId = 2
            text = LanguageManager.getHintText("data_to_device", R.string.data_to_device, context)
            bindRateType = BindRateInfo.BindRateType.SEND_INFO
            rateList.add(this)
        }
        BindRateInfo().apply {
            rateId = 3
            text = LanguageManager.getHintText("device_connecting_network", R.string.device_connecting_network, context)
            bindRateType = BindRateInfo.BindRateType.CONNECT_NETWORK
            rateList.add(this)
        }
        currentBindType = SOFTAP_BIND
    }

    /**
     * Prefills fbb so that config() can skip work. If the phone is already on a hotspot whose SSID
     * starts with the product's wifiName, the status becomes connected and config() skips both
     * scan and connect. Otherwise a hotspot already found by discovery supplies fbb, so only the
     * connect runs. If neither applies, fbb is left as it was; when it is null, config() scans
     * first.
     */
    override fun startBind() {
        super.startBind()
        loggerClient.info("BindingDevice.SoftAPBindPresenter START")

        val configAPName = productInfo.wifiName
        val ssid = WifiHelper.getSsid(context)
        if (!configAPName.isNullOrBlank() && ssid != null && ssid.startsWith(configAPName)) {
            loggerClient.debug("BindingDevice SoftAPBindPresenter START already connected ap, ssid = {}", ssid)
            bindStatus = BindStatus.SOFTAP_CONNECT_AP_SUCCESS

            // Uses the 2.4G BSSID lookup for this SSID rather than the currently reported BSSID.
            val bssid = WifiHelper.get24GBssid(context, ssid)
            fbb = FreBssidBean().apply {
                this.ssid = ssid
                this.bssid = bssid
            }
        } else {
            DiscoveryManager.getInstance().getDiscoverInfoByHotName(configAPName)?.let { deviceInfo ->
                fbb = FreBssidBean().apply {
                    if (deviceInfo.hotSpotName != null) {
                        this.ssid = deviceInfo.hotSpotName
                    }
                    // The BSSID is derived from the discovered deviceId; the SSID is set only when
                    // discovery reported a hotspot name.
                    this.bssid = WifiHelper.transMacToBssid(deviceInfo.deviceId)
                }
            }
        }
        loggerClient.info("BindingDevice.SoftAPBindPresenter fbb = {}", fbb?.toString() ?: "null")
        config()
    }

    /**
     * Dispatches on the status the flow stopped at, so the user can return from system settings. A
     * null current SSID is passed on as an empty string so that the helpers take non-null
     * arguments.
     */
    override fun restartBind() {
        super.restartBind()
        loggerClient.info("BindingDevice.SoftAPBindPresenter RESTART")

        val ssid = WifiHelper.getSsid(context)
        // Resumes according to the state the user left from.
        when (bindStatus) {
            BindStatus.SOFTAP_CONNECT_AP_FAILURE -> {
                config()
            }
            BindStatus.SOFTAP_SWITCH_AP -> {
                restartBindSwitchAp(ssid ?: "")
            }
            BindStatus.SOFTAP_SWITCH_ROUTER -> {
                restartBindSwitchRouter(ssid ?: "")
            }
            BindStatus.SOFTAP_CONFIG -> {
                restartBindOnline(ssid ?: "")
            }
            BindStatus.SUCCESS -> view.jumpBindSuccessPage()
            else -> {
            }
        }
    }

    /**
     * Reached after switchAp sent the user to join the hotspot by hand. If the prefix matches, fbb
     * is rebuilt from the current SSID and BSSID and the status is set to connected. config() then
     * sees isAPConnected and goes straight to BindBySoftAP.
     */
    private fun restartBindSwitchAp(ssid: String) {
        val configAPName = productInfo.wifiName
        if (!configAPName.isNullOrBlank() && ssid.startsWith(configAPName)) {
            loggerClient.info("BindingDevice.SoftAPBindPresenter restartBindSwitchAp ssid={}", ssid)
            bindStatus = BindStatus.SOFTAP_CONNECT_AP_SUCCESS

            val bssid = WifiHelper.getBssid(context)
            fbb = FreBssidBean().apply {
                this.ssid = ssid
                this.bssid = bssid
            }
            executeRateRetry()
            config()
        } else {
            view.showConnectApErrorDialog()
        }
    }

    /**
     * Needs an exact SSID match with the router chosen in bindingInfo. On success it only sets the
     * status and refreshes progress; it does not start config() again.
     */
    private fun restartBindSwitchRouter(ssid: String) {
        loggerClient.info("BindingDevice.SoftAPBindPresenter restartBindSwitchRouter ssid,bindingInfo.ssid={}", ssid, bindingInfo.ssid)
        if (ssid == bindingInfo.ssid) {
            bindStatus = BindStatus.SOFTAP_CONFIG
            executeRateRetry()
        } else {
            view.showConnectRouterFailureDialog(bindingInfo.ssid)
        }
    }

    /**
     * Only re-prompts when the phone is not on the router; it changes no state.
     */
    private fun restartBindOnline(ssid: String) {
        loggerClient.info("BindingDevice.SoftAPBindPresenter restartBindOnline ssid,bindingInfo.ssid={}", ssid, bindingInfo.ssid)
        if (ssid != bindingInfo.ssid) {
            view.showConnectRouterFailureDialog(bindingInfo.ssid)
        }
    }

    /**
     * The four discovery-style entrance types return to the radar page; every other entrance
     * returns to the steps page.
     */
    override fun afreshBind() {
        super.afreshBind()
        loggerClient.info("BindingDevice.SoftAPBindPresenter AFRESH")

        if (bindingInfo.entranceType == BindingInfo.EntranceType.RADAR ||
                bindingInfo.entranceType == BindingInfo.EntranceType.ALERT ||
                bindingInfo.entranceType == BindingInfo.EntranceType.QC_BIND_ALERT ||
                bindingInfo.entranceType == BindingInfo.EntranceType.QC_BIND_RADAR) {
            view.jumpRadarPage()
        } else {
            view.jumpStepsPage()
        }
    }

    /**
     * Only records the status; restartBind later uses it to run restartBindSwitchAp.
     */
    override fun switchAp() {
        bindStatus = BindStatus.SOFTAP_SWITCH_AP
    }

    /**
     * Only records the status; restartBind later uses it to run restartBindSwitchRouter.
     */
    override fun switchRouter() {
        bindStatus = BindStatus.SOFTAP_SWITCH_ROUTER
    }

    /**
     * 1.连接AP
     * 2.发送绑定信息
     * 3.设备连接网络
     * 4.设备绑定
     */
    private fun config() {
        (Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    // 第1步：设备连接中（手机连接设备AP）
                    executeRate(rateList[0].rateId)
                    loggerClient.debug("BindingDevice.SoftAPBindPresenter config bindStatus = $bindStatus, fbb != null = ${fbb != null}")
                    // 已在配网过程中被连接过，跳过扫描，直接连接
                    if (isAPConnected()) {
                        // Already on the hotspot with fbb known, so scan and connect are both
                        // skipped.
                        return@flatMap Observable.just(true)
                    }
                    // 已经在配网过程中被扫描过，跳过扫描，直接连接
                    return@flatMap if (isAPScanned()) {
                        // fbb is known but the phone is not connected (for example after a 13016
                        // retry reset the status), so only the connect runs.
                        connect()
                    } else {
                        // (初次配网)扫描、连接
                        scanAndConnectAP()
                    }
                }
                .flatMap { aBoolean ->
                    loggerClient.debug("BindingDevice.SoftAPBindPresenter config connect aBoolean  = {}", aBoolean)
                    // 第2、3、4步：发送绑定配置信息（使设备连接上网络）、设备连接中（设备连接公网）-> switchAp、发送绑定结果给设备（确认设备连接公网成功）
                    APRouteHolder.getInstance(context).hold()
                    // The route hold is taken before the use case starts. It is released at
                    // SWITCH_AP, at BIND, or in handleUnitException for any error.
                    BindBySoftAP().executeUseCase(fbb)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .filter { response ->
                    loggerClient.debug("BindingDevice.SoftAPBindPresenter config executeUseCase process = {}", response.process)
                    // Runs on the main thread for every stage the use case emits. It updates
                    // bindStatus and progress, and lets only SUCCESS reach the subscriber.
                    // SWITCH_AP starts connectRouter as a separate subscription, so this chain
                    // keeps listening while the phone changes networks.
                    when (response.process) {
                        BindBySoftAP.Process.SWITCH_AP -> {
                            bindStatus = BindStatus.SOFTAP_CONNECT_ROUTER
                            connectRouter()
                            APRouteHolder.getInstance(context).relieveHold()
                        }
                        BindBySoftAP.Process.SEND_INFO -> {
                            bindStatus = BindStatus.SOFTAP_SEND_CONFIG_INFO
                            executeRate(rateList[1].rateId)
                        }
                        BindBySoftAP.Process.BIND -> {
                            bindStatus = BindStatus.BIND
                            executeRate(rateList[2].rateId)
                            APRouteHolder.getInstance(context).relieveHold()
                        }
                        else -> {
                        }
                    }
                    response.process == BindBySoftAP.Process.SUCCESS
                }
                .doOnSubscribe { disposable ->
                    addDisposable(disposable)
                })
                .subscribe({ response ->
                    setCacheParameter(response.deviceId, response.typeId)
                    // The device id and type id are cached before the success handling runs.
                    handleSuccess()
                }, { t ->
                    loggerClient.info("BindingDevice.SoftAPBindPresenter config onError={}", t)
                    // Receives every failure from the chain, including UnitExceptions thrown
                    // inside scan() and connect().
                    handleUnitException(t)
                })
    }

    /**
     * 判断AP是否已经扫描过（配网过程中）
     */
    private fun isAPScanned(): Boolean {
        // A non-null fbb counts as scanned whatever its source: scan, startBind's discovery
        // lookup, or onWifiConnect.
        return fbb != null
    }

    /**
     * 判断AP是否已经连接
     */
    private fun isAPConnected(): Boolean {
        // Both conditions are needed. A 13016 retry keeps fbb but sets SCAN_AP_SUCCESS, which
        // forces a reconnect.
        return bindStatus == BindStatus.SOFTAP_CONNECT_AP_SUCCESS && fbb != null
    }

    /**
     *  扫描AP、连接AP
     */
    private fun scanAndConnectAP(): Observable<Boolean> {
        // Steps bindStatus through SCAN_AP, SCAN_AP_SUCCESS, CONNECT_AP and CONNECT_AP_SUCCESS,
        // waiting 1 s between the scan result and the connect. The final filter always passes and
        // exists only to set the success status; errors from scan() or connect() propagate
        // unchanged.
        return Observable.just("")
                .flatMap {// 扫描
                    bindStatus = BindStatus.SOFTAP_SCAN_AP
                    scan()
                }
                .map { fbb1 ->
                    bindStatus = BindStatus.SOFTAP_SCAN_AP_SUCCESS
                    // Storing the result lets later config() runs take the connect-only path.
                    fbb = fbb1
                    return@map true
                }
                .delay(1, TimeUnit.SECONDS)
                .flatMap {// 连接
                    bindStatus = BindStatus.SOFTAP_CONNECT_AP
                    connect()
                }
                .filter {
                    bindStatus = BindStatus.SOFTAP_CONNECT_AP_SUCCESS
                    return@filter true
                }
    }

    /**
     * 扫描配网AP信息，15次尝试，每次间隔1s
     */
    private fun scan(): Observable<FreBssidBean> {
        // Falls back to the "U-" prefix when the product has no wifiName; handleUnitException
        // shows the same fallback in its dialogs.
        val aPName: String = if (!productInfo.wifiName.isNullOrBlank()) {
            productInfo.wifiName!!
        } else {
            "U-" // SoftAP配网默认名称“U-”
        }
        loggerClient.info("BindingDevice.SoftAPBindPresenter scan parameter={}", aPName)
        // Each attempt waits 1 s and then looks up the hotspot. A failed lookup, including a null
        // result (which RxJava 2's map rejects as an error), reaches retryWhen. There each error
        // is zipped with the next value of range(1, 15): errors 1–14 emit a value and resubscribe,
        // restarting the timer, and error 15 throws AP_NOTHING. That gives at most 15 lookups over
        // about 15 s.
        return Observable.timer(1, TimeUnit.SECONDS)
                .map { DiscoveryManager.getInstance().getAPDiscoveryByName(aPName) }
                .filter { fbb ->
                    loggerClient.info("BindingDevice.SoftAPBindPresenter scan result={}", fbb.toString())
                    return@filter true
                }
                .retryWhen { throwable ->
                    throwable.zipWith(Observable.range(1, 15)) { _: Throwable, i: Int ->
                        if (i == 15) {
                            loggerClient.info("BindingDevice.SoftAPBindPresenter scan result=null")
                            throw UnitException(UnitException.Error.AP_NOTHING)
                        }
                        return@zipWith i
                    }
                }
    }

    /**
     * 连接AP
     */
    private fun connect(): Observable<Boolean> {
        // Precondition: fbb must be non-null. Callers reach this only after isAPScanned() or after
        // scan() has stored a result.
        loggerClient.info("BindingDevice.SoftAPBindPresenter connect parameter={},{},{}", fbb!!.ssid, fbb!!.bssid, Build.VERSION.SDK_INT)
        return Observable.just("").flatMap {
            val configAPName = productInfo.wifiName
            val ssid = WifiHelper.getSsid(context)
            // If the phone is already on a hotspot with the product prefix, it reports success
            // without reconnecting.
            if (configAPName != null && ssid != null && ssid.startsWith(configAPName)) {
                return@flatMap Observable.just(true)
            } else {
                // On Android 10 and later, the connect is capped at 16 s and any error or timeout
                // is turned into false, which the filter below converts to AP_UNUNITED. Below
                // Android 10, errors from APConnector propagate as they are.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return@flatMap APConnectorForTarget30.connectAP(context, fbb!!.ssid, fbb!!.bssid, "", BindConfig.CONNECT_AP_DEFAULT_TIMEOUT)
                            .timeout(16, TimeUnit.SECONDS)
                            .onErrorResumeNext(ObservableSource<Boolean> { observer ->
                                observer.onNext(false)
                                observer.onComplete()
                            })
                } else {
                    return@flatMap APConnector(context).connect(fbb!!.ssid, fbb!!.bssid)
                }
            }
        }.filter { connected ->
            loggerClient.debug("BindingDevice.SoftAPBindPresenter connect result = $connected")
            // On success it marks the device AP as auto-connected and writes bindingInfo to the
            // cache. A false result throws AP_UNUNITED, which leads to SOFTAP_CONNECT_AP_FAILURE
            // and its dialog.
            if (connected) {
                bindingInfo.isAutoConnectDevAp = true
                DeviceBindDataCache.getInstance().bindingInfo = bindingInfo
                true
            } else {
                throw UnitException(UnitException.Error.AP_UNUNITED)
            }
        }
    }

    /**
     * 切换AP到网络
     */
    private fun connectRouter() {
        // Runs independently of config(). On Android 10 and later it releases the device AP
        // network and checks the SSID 10 s later; below that it connects to the router SSID/BSSID
        // directly. A false result is thrown inside onNext, and RxJava 2 routes that to the error
        // consumer and so to handleUnitException as WIFI_UNUNITED.
        loggerClient.info("BindingDevice.SoftAPBindPresenter connectRouter parameter={},{},{}", bindingInfo.ssid, bindingInfo.bssid, Build.VERSION.SDK_INT)
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // SDK 29以上，释放设备AP网络至系统
                        APConnectorForTarget30.disconnectAP()
                        return@flatMap delayCheckDisconnectAPResult()
                    }
                    return@flatMap APConnector(context).connect(bindingInfo.ssid, bindingInfo.bssid)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposable ->
                    addDisposable(disposable)
                }
                .subscribe({ connected ->
                    loggerClient.info("BindingDevice.SoftAPBindPresenter connectRouter result={}", connected)
                    if (connected) {
                        bindStatus = BindStatus.SOFTAP_CONFIG
                    } else {
                        throw UnitException(UnitException.Error.WIFI_UNUNITED)
                    }
                }, { t ->
                    loggerClient.info("BindingDevice.SoftAPBindPresenter connectRouter onError={}", t)
                    handleUnitException(t)
                })
    }

    /**
     * 断开设备AP后延迟检查；
     * 判断ssid相同或相同前缀的24G
     */
    private fun delayCheckDisconnectAPResult(): Observable<Boolean> {
        return Observable.just("")
                .delay(10, TimeUnit.SECONDS)
                .flatMap {
                    val ssid = WifiHelper.getSsid(context)
                    // Passes for an exact SSID match or for whatever isSamePrefix24GWifi accepts
                    // as the 2.4G variant of the router.
                    Observable.just(TextUtils.equals(ssid, bindingInfo.ssid) || WifiHelper.isSamePrefix24GWifi(ssid, bindingInfo.ssid))
                }
    }

    /**
     * The route hold is released first for every error. Each UnitException type is then mapped to
     * a status and a dialog, and restartBind and onWifiConnect later read that status to resume.
     * All unlisted errors and non-UnitException failures stop the bind.
     */
    override fun handleUnitException(throwable: Throwable) {
        super.handleUnitException(throwable)
        APRouteHolder.getInstance(context).relieveHold()

        if (throwable is UnitException) {
            loggerClient.info("BindingDevice.SoftAPBindPresenter handleUnitException throwable.error={}", throwable.error)
            when (throwable.error) {
                UnitException.Error.AP_NOTHING -> {
                    bindStatus = BindStatus.SOFTAP_CONNECT_AP_NOTHING
                    view.showConnectApNothingDialog(productInfo.wifiName ?: "U-")
                }
                UnitException.Error.AP_UNUNITED -> {
                    bindStatus = BindStatus.SOFTAP_CONNECT_AP_FAILURE
                    view.showConnectApFailureDialog(productInfo.wifiName ?: "U-")
                }
                UnitException.Error.WIFI_UNUNITED -> {
                    bindStatus = BindStatus.SOFTAP_CONNECT_ROUTER_FAILURE
                    view.showConnectRouterFailureDialog(bindingInfo.ssid)
                }
                UnitException.Error.BIND_16018_ERROR -> {
                    // Moves progress to the third step before handing off to retryBind.
                    executeRate(rateList[2].rateId)
                    retryBind()
                }
                UnitException.Error.SOFTAP_13016_ERROR -> {
                    // 全局重试配网，最多重试configNumMax次
                    if (configNum < configNumMax) {
                        configNum++
                        bindStatus = BindStatus.SOFTAP_SCAN_AP_SUCCESS
                        config()
                    } else {
                        stopBind()
                    }
                }
                else -> {
                    stopBind()
                }
            }
        } else {
            loggerClient.info("BindingDevice.SoftAPBindPresenter handleUnitException throwable.toString()={}", throwable.toString())
            stopBind()
        }
    }

    /**
     * Wi-Fi callback that acts only when a status is waiting on the user. After an AP failure or
     * no-AP result, joining a hotspot with the product prefix clears the dialog and restarts
     * config(). If the discovery lookup leaves fbb null, config() falls back to scanning.
     */
    override fun onWifiConnect(ssid: String) {
        // SSID为空时忽略
        if (ssid.isBlank()) {
            return
        }
        if (bindStatus == BindStatus.SOFTAP_CONNECT_AP_FAILURE || bindStatus == BindStatus.SOFTAP_CONNECT_AP_NOTHING) {
            val configAPName = productInfo.wifiName
            if (!configAPName.isNullOrBlank() && ssid.startsWith(configAPName)) {
                bindStatus = BindStatus.SOFTAP_CONNECT_AP_SUCCESS
                view.dismissDialog()
                executeRateRetry()

                if (fbb == null) {
                    fbb = DiscoveryManager.getInstance().getAPDiscoveryByName(configAPName)
                }
                config()
            }
        }

        // Exact router SSID match only; it marks the router as joined and refreshes progress
        // without restarting config().
        if (bindStatus == BindStatus.SOFTAP_CONNECT_ROUTER_FAILURE) {
            if (ssid == bindingInfo.ssid) {
                bindStatus = BindStatus.SOFTAP_CONNECT_ROUTER_SUCCESS
                view.dismissDialog()
                executeRateRetry()
            }
        }

        // 当前网络为路由器，而不是设备AP时关闭弹窗
        if (bindStatus == BindStatus.SOFTAP_CONFIG) {
            // Closes the router dialog that onWifiDisconnect or restartBindOnline opened once the
            // phone is back on the chosen router.
            if (ssid == bindingInfo.ssid) {
                view.dismissDialog()
            }
        }
    }

    override fun onWifiDisconnect() {
        // Losing Wi-Fi matters only while the device is configuring online; in every other status
        // it is ignored.
        if (bindStatus == BindStatus.SOFTAP_CONFIG) {
            view.showConnectRouterFailureDialog(bindingInfo.ssid)
        }
    }
}
