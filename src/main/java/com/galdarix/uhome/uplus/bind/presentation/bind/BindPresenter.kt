/*
 * Base presenter for a device network-binding flow, built on product and binding data taken from
 * the shared DeviceBindDataCache. It keeps a list of progress steps, marks them as executing,
 * succeeded or failed, and pushes them to the view. A retry runs a use case on an IO thread and
 * delivers the result on the main thread. Each Rx subscription is tracked so that stop and destroy
 * can dispose of it. On success it finishes all steps, records the router ssid and bssid and opens
 * the success page; on stop it clears the stored password and bssid and opens the failure page
 * with details.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import android.content.Context
import android.text.TextUtils
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.data.preference.WifiPersistence
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.config.IotFindBindType
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.usecase.BindByRetry
import com.galdarix.uhome.uplus.bind.domain.usecase.UnitException
import com.galdarix.uhome.uplus.bind.domain.wifi.OnConnectListener
import com.galdarix.uhome.uplus.bind.domain.wifi.OnDisconnectListener
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiConnectReceiver
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.FireBaseTraceTool
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.LogicPoint
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 设备配网中转接口
 */
abstract class BindPresenter(view: BindContract.View, context: Context)
    : BindContract.Presenter, OnConnectListener, OnDisconnectListener {

    /**
     * Bind type codes are numeric strings; currentBindType holds one of them and passes it
     * unchanged to BindByRetry on retry.
     */
    companion object {
        /**
         * 声波配网
         */
        val SL_BIND = "1"

        /**
         * AP软广配网
         */
        val SOFTAP_BIND = "2"

        /**
         * db配网
         */
        val DB_BIND = "3"

        /**
         * 低功耗蓝牙配网
         */
        val BLE_BIND = "4"

        /**
         * 扫码入网
         */
        val QC_BIND = "5"

        /**
         *  扫码入网（配置端）
         */
        val QC_BIND_CONFIG = "6"

        /**
         * 选择绑定方式跳入手动输入
         */
        val SELECT_MANUAL_ENTRANCE_MANUAL = "selectBindEntrance_manual"

        /**
         * 选择绑定方式跳入雷达
         */
        val SELECT_MANUAL_ENTRANCE_RADAR = "selectBindEntrance_radar"

        /**
         * 选择绑定方式跳入扫码
         */
        val SELECT_MANUAL_ENTRANCE_QRCODE = "selectBindEntrance_qrcode"

        /**
         * 引导页跳入
         */
        val ALERT_BIND_ENTRACE = "alertBindEntrace"
    }


    protected var view = view
    protected var context = context
    /**
     * Read from the cache once, at construction; setCacheParameter and setCacheErrorCode later
     * write into these same references.
     */
    protected var productInfo: ProductInfo = DeviceBindDataCache.getInstance().productInfo
    protected var bindingInfo: BindingInfo = DeviceBindDataCache.getInstance().bindingInfo
    /**
     * getRunningStep reads element 0 when no step is executing, so this list must hold at least
     * one step before any step method runs.
     */
    var rateList: MutableList<BindRateInfo> = ArrayList()//进度列表数据
    /**
     * Set to SUCCESS by handleSuccess and to FAILURE by stopBind, including repeated stopBind
     * calls.
     */
    var bindStatus = BindStatus.IDLE//配网状态标识
    /**
     * Starts true; saveFreBssid sets it to its outcome, and saveBindSuccessWifiInfo saves the
     * password only while it is true.
     */
    private var isCanSavePassword = true//标志位记录是否可保存密码
    var currentBindType = BLE_BIND//记录当前绑定流程使用的过程
    private val category = "Connecting"
    /**
     * Lets the teardown in stopBind run only once; nothing in this class resets it, and
     * destroyBind leaves it as it is.
     */
    private val isStopBind = AtomicBoolean(false)
    /**
     * Holds every subscription added through addDisposable until clearDisposable disposes of all
     * of them and empties the list.
     */
    private val disposableList = mutableListOf<Disposable>()

    /**
     * Registers the presenter with the view during construction, before start can be called.
     */
    init {
        this.view.setPresenter(this)
    }

    override fun start() {
        startBind()
    }

    /**
     * Shows the current step list, starts Wi-Fi state tracking and registers this presenter for
     * connect and disconnect callbacks, which do nothing in this base class.
     */
    override fun startBind() {
        loggerClient.info("BindingDevice BindPresenter startBind")
        view.showStepView(rateList)
        WifiHelper.initWifiConnectState(context)
        WifiConnectReceiver.setOnConnectListener(this)
        WifiConnectReceiver.setOnDisconnectListener(this)
    }

    override fun restartBind() {
        loggerClient.info("BindingDevice BindPresenter restartBind")
    }

    override fun retryBind() {
        loggerClient.info("BindingDevice BindPresenter retryBind")
        // Observable.just("") only starts the chain; flatMap runs the retry use case on IO. The
        // result is handled on the main thread, and the subscription is tracked so that stop or
        // destroy cancels it.
        addDisposable(Observable.just("").subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    BindByRetry().executeUseCase(currentBindType)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            setCacheParameter(response.deviceId, response.typeId)
                            // Called with the default true, so a successful retry also stores the
                            // router ssid and bssid and keeps the password savable.
                            handleSuccess()
                        },
                        { throwable ->
                            handleUnitException(throwable)
                        }))
    }

    override fun stopBind() {
        // Status is set before the guard, so every call marks failure even when the teardown has
        // already run.
        bindStatus = BindStatus.FAILURE
        if (isStopBind.get()) {
            return
        }
        isStopBind.set(true)
        loggerClient.info("BindingDevice BindPresenter stopBind")
        clearDisposable()
        // The first three keys are always present, with an empty string when the value is null;
        // prodno, model and modelUrl are added only when non-null.
        val extra = HashMap<String, String>()
        extra["bindType"] = productInfo.haiGeekConfigBindType ?: ""
        extra["devtype"] = productInfo.appTypeName ?: ""
        extra["errorCode"] = bindingInfo.errorCode ?: ""
        productInfo.productNo?.let {
            extra["prodno"] = it
        }
        productInfo.model?.let {
            extra["model"] = it
        }
        productInfo.image2?.let {
            extra["modelUrl"] = it
        }
        // Order matters: saveFreBssid(false) also clears isCanSavePassword, so a later
        // saveBindSuccessWifiInfo will not save the password again.
        clearPassword()
        saveFreBssid(false)
        view.jumpBindingFailedPage(extra)
    }

    /**
     * Only disposes of subscriptions; it changes neither the step states nor bindStatus.
     */
    override fun destroyBind() {
        loggerClient.info("BindingDevice BindPresenter destroyBind")
        clearDisposable()
    }

    override fun afreshBind() {
        loggerClient.info("BindingDevice BindPresenter afreshBind")
    }

    /**
     * Returns the first EXECUTING step, or else the first step, for example after
     * executeRateFinish has marked all of them as succeeded.
     */
    fun getRunningStep(): BindRateInfo {
        for (rate in rateList) {
            if (rate.status == BindRateInfo.Status.EXECUTING) {
                return rate
            }
        }
        return rateList[0]
    }

    /**
     * For steps with ids 1, 2 and 3, executeRate(2) sets 1 to succeeded, 2 to executing and 3 to
     * unexecuted. An id above every step, such as 5, marks all of them as succeeded.
     */
    fun executeRate(rateId: Int) {
        for (rate in rateList) {
            when {
                rate.rateId < rateId -> rate.status = BindRateInfo.Status.SUNCCESS
                rate.rateId > rateId -> rate.status = BindRateInfo.Status.UNEXECUTED
                else -> rate.status = BindRateInfo.Status.EXECUTING
            }
        }
        view.refreshStepView(getRunningStep())
    }

    /**
     * Marks only the first executing step as failed and does not refresh the view; a later
     * executeRateRetry turns that step back to executing.
     */
    private fun executeRateFailure() {
        for (rate in rateList) {
            if (rate.status == BindRateInfo.Status.EXECUTING) {
                rate.status = BindRateInfo.Status.FAILURE
                break
            }
        }
    }

    /**
     * Reverts the first failed step to executing and then redraws the view with the running step.
     */
    fun executeRateRetry() {
        for (rate in rateList) {
            if (rate.status == BindRateInfo.Status.FAILURE) {
                rate.status = BindRateInfo.Status.EXECUTING
                break
            }
        }
        view.refreshStepView(getRunningStep())
    }

    /**
     * The flag is only passed to the view here, so it can show a success state without Wi-Fi
     * configuration.
     */
    private fun executeRateFinish(isConfigWifiSuccess: Boolean = true) {
        for (rate in rateList) {
            rate.status = BindRateInfo.Status.SUNCCESS
        }
        view.refreshBindSuccessView(isConfigWifiSuccess)
    }

    fun setCacheParameter(deviceId: String?, typeId: String?) {
        productInfo.currentTypeId = typeId
        bindingInfo.deviceId = deviceId
    }

    private fun setCacheErrorCode(errorCode: String) {
        bindingInfo.errorCode = errorCode
    }

    /**
     * Finishes the steps before destroyBind disposes of all subscriptions, then records or clears
     * the bssid according to the flag.
     */
    fun handleSuccess(isSaveWifiInfo: Boolean = true) {
        bindStatus = BindStatus.SUCCESS
        executeRateFinish(isSaveWifiInfo)
        destroyBind()
        saveFreBssid(isSaveWifiInfo)
        view.jumpBindSuccessPage()
    }

    /**
     * Base handling only marks the running step as failed and, for a UnitException, stores its
     * retCode so that stopBind can later report it as errorCode.
     */
    open fun handleUnitException(throwable: Throwable) {
        executeRateFailure()
        if (throwable is UnitException) {
            setCacheErrorCode(throwable.retCode)
        }
    }

    fun addDisposable(disposable: Disposable) {
        disposableList.add(disposable)
    }

    /**
     * Disposes first and then clears, so a disposable added again later starts from an empty list.
     */
    private fun clearDisposable() {
        disposableList.forEach {
            it.dispose()
        }
        disposableList.clear()
    }

    override fun onWifiConnect(ssid: String) {
    }

    override fun onWifiDisconnect() {
    }

    /**
     * 保存配网成功的路由器分频参数bssid
     */
    private fun saveFreBssid(isSuccess: Boolean) {
        // Reads the cache's current bindingInfo through a local that shadows the field; success
        // copies its ssid and bssid, and failure blanks both.
        val freBssidBean = DeviceBindDataCache.getInstance().freBssidBean
        val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        this.isCanSavePassword = isSuccess
        loggerClient.info("BindingDevice BindPresenter saveFreBssid isSuccess={}", isSuccess)
        if (isSuccess) {
            freBssidBean.ssid = bindingInfo.ssid
            freBssidBean.bssid = bindingInfo.bssid
        } else {
            freBssidBean.ssid = ""
            freBssidBean.bssid = ""
        }
    }

    override fun saveBindSuccessWifiInfo() {
        //保存手机连接路由器的ssid和密码
        val ssid = DeviceBindDataCache.getInstance().bindingInfo.ssid
        val password = DeviceBindDataCache.getInstance().bindingInfo.password
        loggerClient.info("BindingDevice BindPresenter saveBindSuccessWifiInfo ssid,isCanSavePassword={},{}", ssid, this.isCanSavePassword)
        // Saves only for a non-empty ssid after no failed saveFreBssid call; because the flag
        // starts true, it also saves before either outcome.
        if (!TextUtils.isEmpty(ssid) && this.isCanSavePassword) {
            WifiPersistence.setPassword(ssid!!, password!!)
        }
    }

    override fun getBindTitle(): String {
        return LanguageManager.getHintText("bind_progress_title", R.string.bind_progress_title, context)
    }

    /**
     * Each product field is added only when non-null and non-empty; category, info and entrance
     * are always sent.
     */
    override fun analyticsPageAppear(referPageid: String?) {
        val map = HashMap<String, String>()
        val productInfo = DeviceBindDataCache.getInstance().productInfo
        val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        map["category"] = category
        productInfo.appTypeName?.let {
            if (it.isNotEmpty()) {
                map["content_type"] = it
            }
        }
        productInfo.model?.let {
            if (it.isNotEmpty()) {
                map["model"] = it
            }
        }
        productInfo.haiGeekConfigBindType?.let {
            if (it.isNotEmpty()) {
                map["bindtype"] = it
            }
        }
        productInfo.iotFindBindType?.let {
            if (it.isNotEmpty()) {
                // Matches ignore case: a BLE config maps to the BLE net value and SOFTAP maps to
                // WIFI, while any other type sends no net key.
                if (it.equals(ConfigType.BLE.type, true)) {
                    map["net"] = IotFindBindType.BLE.type
                } else if (it.equals(ConfigType.SOFTAP.type, true)) {
                    map["net"] = IotFindBindType.WIFI.type
                }
            }
        }
        map["info"] = bindingInfo.deviceFindTiming.type
        map["entrance"] = FireBaseTraceTool.getEntrance(bindingInfo.entranceType,true)
        FireBaseTraceTool.trace("DeviceBind_View", map)
    }

    override fun analyticsPageDisappear() {
    }

    override fun analyticsClickNavbarPop() {
    }

    override fun analyticsAlertConnectRouter() {
    }

    override fun analyticsClickConnectRouterOK() {
    }

    override fun analyticsAlertConnectAp() {
    }

    override fun analyticsAlertScanAp() {
    }

    override fun analyticsAlertConnectOtherAp() {
    }

    override fun switchRouter() {
    }

    override fun switchAp() {
    }

    override fun fireAnalyticsPopClick(contentTitle: String?, contentText: String?, label: String?) {
        FireBaseTraceTool.fireAnalyticsPopClick(category, contentTitle!!, contentText, label!!)
    }

    override fun logicPointBindSuccess(refererUrl: String?, gotoUrl: String) {
        LogicPoint.analyticsPointJumpBindSuccessPage(context = context, refererUrl = refererUrl, gotoUrl = gotoUrl)
    }

    /**
     * 清除绑定密码
     */
    private fun clearPassword() {
        // Only SMARTLINK, SOFTAP, SMARTAP and BLE configs overwrite the stored password for the
        // current ssid with an empty string; a null or other config type leaves it unchanged.
        loggerClient.info("BindingDevice BindPresenter clearPassword")
        val configTypeString = productInfo.haiGeekConfigBindType
        configTypeString?.let {
            val configType = ConfigType.getConfigType(it)
            if (configType == ConfigType.SMARTLINK || configType == ConfigType.SOFTAP || configType == ConfigType.SMARTAP
                    || configType == ConfigType.BLE) {
                val ssid = DeviceBindDataCache.getInstance().bindingInfo.ssid
                if (!TextUtils.isEmpty(ssid)) {
                    WifiPersistence.setPassword(ssid!!, "")
                }
            }
        }
    }
}
