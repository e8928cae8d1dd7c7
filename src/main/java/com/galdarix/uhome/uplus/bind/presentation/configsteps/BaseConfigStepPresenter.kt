/*
 * Runs a step-by-step device setup guide and, on its last step, picks how the device gets
 * connected. It pages through productInfo.guideList and sets the buttons for the first, middle and
 * last steps. On the last "next" it branches by bind type to the scanner, Wi-Fi, QR, scan-login or
 * bind-progress pages. For scan-type binds it runs two java.util.Timer loops: one polls
 * getSelfDiscoveryDevice every second, and one moves a 0–100 progress bar until it times out. The
 * chosen bind type, the auto-connect choice and the find timing are written back into
 * DeviceBindDataCache for later pages, and step changes and popups also send FireBaseTraceTool
 * events under the "AddDevice" category.
 */
package com.galdarix.uhome.uplus.bind.presentation.configsteps

import android.app.Activity
import android.os.Build
import android.os.Handler
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.DeviceFindTimingType
import com.galdarix.uhome.uplus.bind.domain.config.IotFindBindType
import com.galdarix.uhome.uplus.bind.domain.config.StepPoPType
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.wifi.APConnector
import com.galdarix.uhome.uplus.bind.domain.wifi.APConnectorForTarget30
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.enums.ConfigStepSearchViewType
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.GuideInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.BindConfig
import com.galdarix.uhome.uplus.bind.util.FireBaseTraceTool
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.LogicPoint
import com.galdarix.uhome.uplus.bind.util.checkBluetoothPermission
import com.galdarix.uhome.uplus.bind.util.getSelfDiscoveryDevice
import com.galdarix.uhome.uplus.bind.util.ignore
import com.galdarix.uhome.uplus.bind.util.isDevScanBindType
import com.galdarix.uhome.uplus.bind.util.isDirectLinkBindType
import com.galdarix.uhome.uplus.bind.util.isBleAndSoftBindType
import com.galdarix.uhome.uplus.bind.util.isQrOauthBindType
import com.galdarix.uhome.uplus.bind.util.isScanCodeBindType
import com.galdarix.uhome.uplus.bind.util.isSlaveDevice
import com.galdarix.uhome.uplus.bind.util.isSoftApBindType
import com.galdarix.uhome.uplus.bind.util.isOpenBle
import com.galdarix.uhome.uplus.bind.util.isWiFiOpened
import com.galdarix.uhome.uplus.bind.util.openBLE
import com.galdarix.uhome.uplus.bind.util.timestampToDate
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType as ConfigType
import com.galdarix.uhome.usdk.scanner.ConfigStatus
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base presenter for the setup steps screen. Subclasses can override showView and activity, and
 * the view is a var so it can be swapped. Scan and progress state live in this instance, so
 * stopScan and stopScanBottomProgress must be called on the same presenter that started them.
 */
open class BaseConfigStepPresenter constructor(open val activity: Activity, var view: StepsContract.ActivityView) :
    StepsContract.Presenter {

    /**
     * Zero-based index of the step on screen. Its valid range is 0 until guideList.size, and the
     * last index is what sends control into confirm().
     */
    var currentIndex: Int = 0
    /**
     * Read from the cache once, when the presenter is built. Save methods mutate this object and
     * then write it back to the cache.
     */
    var productInfo: ProductInfo = DeviceBindDataCache.getInstance().productInfo
    var bindingInfo: BindingInfo = DeviceBindDataCache.getInstance().bindingInfo

    /**
     * Non-null only while the one-second discovery poll is running. startScan uses it as a guard
     * against starting a second poll.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    //是否过滤热点设备
    private val isRefuseHandleSoftAp = AtomicBoolean(false)
    //是否过滤蓝牙设备
    private val isRefuseHandleBLE = AtomicBoolean(false)
    //已经进行了二次搜索，在进行二次搜索失败的弹窗中使用
    private val isReSearch = AtomicBoolean(false)

    /**
     * Tick counter of the bottom progress bar. Values 1..100 are shown, and the tick that reaches
     * 101 ends the search.
     */
    private var progress = 0
    private var progressBarTimerTask: TimerTask? = null
    private var progressBarTimer: Timer? = null
    /**
     * Records which popup or stage led to the current search. With no explicit timing,
     * updateDeviceFindTiming maps it to a DeviceFindTimingType. Defaults to BACK_GROUND.
     */
    private var stepPoPType: StepPoPType = StepPoPType.BACK_GROUND

    /**
     * The order matters: checkConnectAp can jump straight to the bind progress page when the phone
     * is already on the device hotspot, and otherwise it starts the discovery poll. The BLE prompt
     * is set up before that.
     */
    override fun start() {
        checkBleSwitch()
        checkConnectAp()
        preLoadResource()
    }

    // 预加载绑定成功图片
    private fun preLoadResource() {
        // Warms Glide's memory and disk cache (DiskCacheStrategy.ALL) so the success image can
        // load from cache when binding ends. A null or blank URL skips the request.
        val imgUrl = productInfo.bindSuccessImg
        if (!imgUrl.isNullOrBlank()) {
            Glide.with(activity).load(productInfo.bindSuccessImg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .preload()
        }
    }

    /**
     * Makes sure at least one step exists. An empty or null guide list is replaced by one blank
     * GuideInfo, so index 0 is both the first and the last step.
     */
    override fun createSteps() {
        val guideListData = productInfo.guideList
        if (guideListData == null || guideListData.isEmpty()) {
            // 默认创建1个没有任何内容的step
            val emptyGuideList = ArrayList<GuideInfo>()
            emptyGuideList.add(GuideInfo())
            productInfo.guideList = emptyGuideList
            // Writes the padded list back so other readers of the cache see the same one-step
            // guide.
            DeviceBindDataCache.getInstance().productInfo = productInfo
        }

        // guideList is non-null here: it was either non-null already or was just replaced above.
        view.createStepsView(productInfo.guideList!!)
    }

    /**
     * Only records the index the view reports, for example after a swipe. It does not redraw
     * buttons, unlike the execute* methods.
     */
    override fun updatePagSelectIndex(viewIndex: Int) {
        currentIndex = viewIndex
    }

    /**
     * Resets to step 0 whatever isNewIntent says, then moves the pager and refreshes the buttons.
     */
    override fun executeFirstStep(isNewIntent: Boolean) {
        currentIndex = 0
        view.updatePageSelectView(currentIndex)
        showView()
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one, normally the main thread. The reset runs 500 ms later.
     */
    fun executeFirstStepDelay() {
        Handler().postDelayed({
            executeFirstStep(false)
        }, 500)
    }

    /**
     * The "Next" event is traced before the index changes, so its position is the step being left.
     * Example with 3 steps at index 2: the event has position "3" plus the final-step info, and
     * then confirm() runs instead of moving to index 3.
     */
    override fun executeNextStep() {
        firebaseAnalytics("Next")
        val mGuideListData = productInfo.guideList
        if (mGuideListData != null && currentIndex == mGuideListData.size - 1) {
            // 当前步骤为最后一步，走配网动作流程
            confirm()
        } else {
            currentIndex++
            view.updatePageSelectView(currentIndex)
            showView()
        }
    }

    /**
     * Going back from step 0, or with no guide list, closes the page with a "close" event. On the
     * last step of a slave device, an exit-block dialog is shown instead of stepping back.
     */
    override fun executeLastStep() {
        val mGuideListData = productInfo.guideList
        if (mGuideListData == null || mGuideListData.isEmpty() || currentIndex == 0) {
            firebaseAnalytics("close")
            view.finishPage()
        } else {
            if (isSlaveDevice() && currentIndex == mGuideListData.size - 1) {
                view.showExitBlockDialog()
            } else {
                currentIndex--
                view.updatePageSelectView(currentIndex)
                showView()
            }
        }
    }

    /**
     * Picks the button state for the current index. The last-step check comes first, so with a
     * single step (index 0 == size-1) the last-step view wins over showFirstView. Every visit also
     * sends a DeviceBind_View event with the step count.
     */
    open fun showView() {
        val mGuideListData = productInfo.guideList
        if (mGuideListData != null && mGuideListData.isNotEmpty()) {
            if (currentIndex == mGuideListData.size - 1) { // 当前为最后一步
                if (isQrOauthBindType()) {
                    showQrOauthBindTypeView()
                } else {
                    showLastView()
                }
            } else if (currentIndex == 0) {//当前为第一步
                showFirstView()
            } else {
                view.showButtonNext()
                view.updateButNextText(LanguageManager.getHintText("next_step", R.string.next_step, activity))
                view.hideProgressAction()
            }

            firebaseAnalyticsPageAppear(mGuideListData.size)
        }

    }

    /**
     * Same button state as a middle step: Next is visible with the localized "next_step" label and
     * the progress indicator is hidden.
     */
    private fun showFirstView() {
        view.showButtonNext()
        view.updateButNextText(LanguageManager.getHintText("next_step", R.string.next_step, activity))
        view.hideProgressAction()
    }

    private fun showQrOauthBindTypeView() {
        view.showButtonNext()
        view.updateButNextText(LanguageManager.getHintText("next_step", R.string.next_step, activity))
        view.hideProgressAction()
    }

    /**
     * Slave devices get no Next button on the last step, only the progress indicator, so
     * executeNextStep's confirm() is not reachable from this button for them.
     */
    private fun showLastView() {
        if (isSlaveDevice()) {
            view.hideButtonNext()
            view.showProgressAction()
        } else {
            view.showButtonNext()
            view.updateButNextText(LanguageManager.getHintText("next_step", R.string.next_step, activity))
            view.hideProgressAction()
        }
    }

    /**
     * 点击最后一步下一步按钮时的配网跳转
     */
    private fun confirm() {
        if (isScanCodeBindType()) {//原活码
            view.jumpBindScannerPage()
        } else if (isDirectLinkBindType()) {// 路由器直连
            view.jumpBindProgressPage(false)
        } else if (isQrOauthBindType()) {// 扫码登录配网
            view.jumpScanCodePage()
        } else if (isBleAndSoftBindType() || isSoftApBindType()) {//扫描型
            checkBleAndWifiSwitch()
        } else {//配网类型
            if (ignore(activity)) {
                if (isDevScanBindType()) {
                    view.jumpQrCodePage()
                } else {
                    view.jumpBindProgressPage(false)
                }
            } else {
                view.jumpWifiConnectPage()
            }
        }
    }

    private fun checkBleAndWifiSwitch() {
        // Either radio is enough to search. The search view opens only when isNeedScan reports
        // that no earlier discovery result has already settled the bind path, and the re-search
        // flag is cleared first so a timeout is treated as a first search.
        if (isOpenBle() || isWiFiOpened(activity)) {
            if (isNeedScan()) {
                setResearchDevice(false)
                view.showFirstSearchDeviceApView()
            }
        } else {// 没有打开任何开关
            view.showConnectApGuideView()
        }
    }

    /**
     * Returns false only after it has already navigated, using the cached discovery result for
     * this product number. A BLE device whose status is TRIGGER_CONFIG_ABLE still needs a search.
     * Any other BLE result binds over SoftAP if the phone is on the device hotspot, or else over
     * BLE. A SoftAP result either binds over SoftAP or asks the user to join the hotspot. A
     * missing info, device or status, or another config type, falls through to true.
     */
    private fun isNeedScan(): Boolean {
        val info = DiscoveryManager.getInstance()
            .getDiscoveryInfoByProdNo(productInfo.productNo)
        info?.let { discoveryInfo ->
            discoveryInfo.device?.let { device ->
                device.configStatus?.let { configStatus ->
                    if (discoveryInfo.configType == ConfigType.BLE && configStatus == ConfigStatus.TRIGGER_CONFIG_ABLE) {
                        return true
                    } else if (discoveryInfo.configType == ConfigType.BLE) {
                        updateDeviceFindTiming(null)
                        return if (isConnectDeviceAp()) {
                            saveSoftApBind()
                            false
                        } else {
                            saveIotFindBindType(com.galdarix.uhome.uplus.bind.domain.config.ConfigType.BLE.type)
                            view.jumpBindProgressPage(true)
                            false
                        }
                    } else if (discoveryInfo.configType == ConfigType.SOFT_AP) {
                        updateDeviceFindTiming(null)
                        return if (isConnectDeviceAp()) {
                            saveSoftApBind()
                            false
                        } else {
                            saveIotFindBindType(com.galdarix.uhome.uplus.bind.domain.config.ConfigType.SOFTAP.type)
                            val ssid = discoveryInfo.hotSpotName
                            // The hotspot's BSSID is derived from the discovered deviceId, and the
                            // prompt connects to the exact access point found by the scan.
                            val bssid = WifiHelper.transMacToBssid(discoveryInfo.deviceId)
                            view.showSearchDeviceApSuccessView(4, ssid, bssid, false)//询问用户是否连接设备热点
                            false
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Marks the bind as SoftAP in the cache before jumping, because the progress page reads
     * iotFindBindType from the cache.
     */
    private fun saveSoftApBind() {
        saveIotFindBindType(com.galdarix.uhome.uplus.bind.domain.config.ConfigType.SOFTAP.type)
        view.jumpBindProgressPage(true)
    }

    /**
     * Only scan-type binds show a Bluetooth prompt. On Android 12 (API 31) and later without
     * Bluetooth permission, the prompt is hidden and openBLE is not called, so no enable request
     * is made without permission.
     */
    override fun checkBleSwitch() {
        if (isBleAndSoftBindType() || isSoftApBindType()) {
            //android12 及以上未获得蓝牙权限时不提示
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkBluetoothPermission(
                    activity
                )
            ) {
                view.hindTurnBleView()
                return
            }
            if (isOpenBle()) { //打开了蓝牙，隐藏掉提示蓝牙的状态栏
                view.hindTurnBleView()
            } else { //没有打开蓝牙则提示用户打开
                view.showTurnBleView()
                openBLE(activity)
            }
        } else {//不做扫描
            view.hindTurnBleView()
        }
    }

    /**
     * BLE和SoftAp共存处理
     */
    override fun scanBleAndSoftApTogether() {
        getSelfDiscoveryDevice(productInfo)?.let {
            if (it.device != null && it.device.configStatus != null) {
                loggerClient.info(
                    "BindingDevice BasePresenter scanBleAndSoftApTogether scanResult={},{},{}",
                    it.configType,
                    it.device.configStatus,
                    productInfo.haiGeekConfigBindType
                )
                if (it.configType == ConfigType.BLE) {//蓝牙
                    loggerClient.info(
                        "BindingDevice BasePresenter scanBleAndSoftApTogether isRefuseHandleBLE={}",
                        isRefuseHandleBLE.get()
                    )
                    // Returns before any side effect, so a refused BLE result leaves the progress
                    // bar, dialog and cache untouched.
                    if (isRefuseHandleBLE.get()) return
                    stopScanBottomProgress()
                    view.dismissSearchDeviceApDialog()
                    updateDeviceFindTiming(null)
                    // Only the BLE branch stores the discovered deviceId in the cached product
                    // info. The SoftAP branch passes its deviceId only into the BSSID for the
                    // prompt.
                    DeviceBindDataCache.getInstance().productInfo.deviceId = it.deviceId
                    // Being on the device hotspot already takes priority over BLE: the bind is
                    // switched to SoftAP and goes straight to progress.
                    if (isConnectDeviceAp()) {
                        loggerClient.info(
                            "BindingDevice BasePresenter scanBleAndSoftApTogether " +
                                    "connectDeviceAp Success BLE to SoftAp  "
                        )
                        saveSoftApBind()
                        return
                    }
                    saveIotFindBindType(com.galdarix.uhome.uplus.bind.domain.config.ConfigType.BLE.type)
                    view.jumpBindProgressPage(true)
                } else if (it.configType == ConfigType.SOFT_AP) {//softap
                    loggerClient.info(
                        "BindingDevice BasePresenter scanBleAndSoftApTogether isRefuseHandleSoftAp={}",
                        isRefuseHandleSoftAp.get()
                    )
                    // Unlike the BLE branch, the search dialog is not dismissed here, because the
                    // hotspot prompt below replaces its content.
                    if (isRefuseHandleSoftAp.get()) return
                    updateDeviceFindTiming(null)
                    stopScanBottomProgress()

                    if (isConnectDeviceAp()) {
                        loggerClient.info(
                            "BindingDevice BasePresenter scanBleAndSoftApTogether " +
                                    "connectDeviceAp Success SoftAp to SoftAp  "
                        )
                        saveSoftApBind()
                        return
                    }
                    saveIotFindBindType(com.galdarix.uhome.uplus.bind.domain.config.ConfigType.SOFTAP.type)
                    val ssid = it.hotSpotName
                    val bssid = WifiHelper.transMacToBssid(it.deviceId)
                    view.showSearchDeviceApSuccessView(4, ssid, bssid, false)//扫描到了softap热点后询问用户是否连接
                }
            }
        }
    }

    override fun startBind() {
        //do nothing
    }

    override fun stopBind() {
        //do nothing
    }

    /**
     * The view first moves to the connecting state. Observable.just with flatMap delays the
     * connection until subscription and ignores the emitted item. On Android 10 and later,
     * APConnectorForTarget30 is used with an empty password and BindConfig's timeout; older
     * versions use APConnector.
     */
    override fun connectAp(ssid: String?, bssid: String?, password: String?, timeout: Int) {
        view.showSearchDeviceApSuccessView(16, ssid, bssid, true)
        loggerClient.info("BindingDevice BasePresenter connectAp parameter={},{}", ssid, bssid)
        val source: Observable<Boolean> =
            Observable.just("").flatMap<Boolean> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    APConnectorForTarget30.connectAP(activity, ssid!!, bssid!!, "", BindConfig.CONNECT_AP_DEFAULT_TIMEOUT)
                        .timeout(16, TimeUnit.SECONDS)
                        .onErrorResumeNext(ObservableSource { observer ->
                            observer.onNext(false)
                            observer.onComplete()
                        })
                } else {
                    APConnector(activity).connect(ssid, bssid)
                }
            }
        // Results are handled on the main thread because they drive navigation. Only an exact true
        // counts as connected, and it records the auto-connect choice before the bind page opens.
        source.observeOn(AndroidSchedulers.mainThread()).subscribe({
            loggerClient.info("BindingDevice BasePresenter connectAp result={}", it)
            if (it == true) {
                saveAutoConnectDevAp(true)
                view.jumpBindProgressPage(true)
            } else {//提示用户手动连接
                view.showConnectApGuideView()
            }
        })
    }

    /**
     * Cancels the discovery poll and clears both references, which lets startScan create a new
     * Timer later. Calling it when nothing is running does nothing.
     */
    override fun stopScan() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        if (timerTask != null) {
            timerTask!!.cancel()
            timerTask = null
        }
    }

    override fun destroyBind() {
        //do nothing
    }

    override fun firebaseAnalyticsBackClick() {
        firebaseAnalytics("close")
    }

    companion object {
        /**
         * Sent as the "category" parameter of every analytics event built in this class.
         */
        private const val category = "AddDevice"

        /**
         * Period in milliseconds of the discovery poll. Both timers start with SCAN_DELAY_TIMES,
         * so their first tick runs at once.
         */
        private const val SCAN_LOOP_TIMES: Long = 1000
        private const val SCAN_DELAY_TIMES: Long = 0
    }

    /**
     * Does nothing unless haiGeekConfigBindType is non-null and non-empty and the bind is a scan
     * type. A poll that is already running is left alone, so repeated calls never stack timers.
     */
    override fun startScan() {
        if (productInfo.haiGeekConfigBindType != null &&
            productInfo.haiGeekConfigBindType?.isEmpty() != true
        ) {
            if (isBleAndSoftBindType() || isSoftApBindType()) {//扫描型
                if (timer != null) return
                timer = Timer()
                timerTask = object : TimerTask() {
                    override fun run() {
                        scanBleAndSoftApTogether()
                    }
                }
                timer!!.schedule(
                    timerTask!!, SCAN_DELAY_TIMES,
                    SCAN_LOOP_TIMES
                )
            }
        }
    }

    /**
     * Read by the progress timer when it ends, to choose between the second-search-failed view and
     * the device-status check view.
     */
    override fun setResearchDevice(isResearch: Boolean) {
        isReSearch.set(isResearch)
    }

    override fun getIsReSearch(): Boolean {
        return isReSearch.get()
    }

    override fun setIsRefuseHandleSoftAp(isRefuseHandleSoftAp: Boolean) {
        this.isRefuseHandleSoftAp.set(isRefuseHandleSoftAp)
    }

    override fun getIsRefuseHandleSoftAp(): Boolean {
        return isRefuseHandleSoftAp.get()
    }

    override fun setIsRefuseHandleBLE(isRefuseHandleBLE: Boolean) {
        this.isRefuseHandleBLE.set(isRefuseHandleBLE)
    }

    override fun getIsRefuseHandleBLE(): Boolean {
        return isRefuseHandleBLE.get()
    }

    /**
     * Each tick adds 1 every period ms, starting at once. Example: period 100 puts ticks 1..100 on
     * the bar over about 10 s, and tick 101 at about 10 s shows the failure view and stops. A bar
     * that is already running is left as is, and period is then ignored.
     */
    override fun startScanBottomProgress(period: Long) {
        if (progressBarTimer != null) {
            return
        }
        progress = 0
        progressBarTimer = Timer()
        progressBarTimerTask = object : TimerTask() {
            override fun run() {
                progress += 1
                // The failure view depends on whether this was a re-search, so setResearchDevice
                // must be called before the bar starts.
                if (progress > 100) {
                    if (getIsReSearch()) {
                        view.showSearchDeviceApView(ConfigStepSearchViewType.SecondSearchFailed)
                    } else {
                        view.showCheckDeviceStatusView()
                    }
                    stopScanBottomProgress()
                } else {
                    view.updateScanBottomProgressBar(progress, getIsReSearch())
                }
            }
        }
        progressBarTimer!!.schedule(
            progressBarTimerTask!!,
            SCAN_DELAY_TIMES,
            period
        )
    }

    /**
     * Resets progress to 0 and clears both references so the next startScanBottomProgress starts
     * fresh. It is also called from inside the timer's own run when the bar ends.
     */
    override fun stopScanBottomProgress() {
        progress = 0
        if (progressBarTimer != null) {
            progressBarTimer!!.cancel()
            progressBarTimer = null
        }
        if (progressBarTimerTask != null) {
            progressBarTimerTask!!.cancel()
            progressBarTimerTask = null
        }
    }

    /**
     * WIFI配网时保存扫描到的配网类型
     */
    override fun saveIotFindBindType(bindType: String?) {
        // Holds a ConfigType type string (BLE or SOFTAP here). analyticsPopView and
        // analyticsPopCLick later map it to the "net" parameter.
        productInfo.iotFindBindType = bindType
        DeviceBindDataCache.getInstance().productInfo = productInfo
    }

    /**
     * 热点配网时是否自动弹窗连接设备热点
     */
    override fun saveAutoConnectDevAp(isAutoConnectDevAp: Boolean) {
        // Set to true only after connectAp succeeded automatically. The updated bindingInfo is
        // written back to the cache for the bind progress page.
        bindingInfo.isAutoConnectDevAp = isAutoConnectDevAp
        DeviceBindDataCache.getInstance().bindingInfo = bindingInfo
    }

    /**
     * 宿主界面切换到前台/界面被点开
     */
    override fun analyticsForegroundSwitch() {
        // Reads fresh copies from the cache, which shadow the fields, so changes made elsewhere
        // after construction are reflected.
        val productInfo = DeviceBindDataCache.getInstance().productInfo
        val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        val ssid = WifiHelper.getSsid(activity)//当前连接的wifi状态
        // "0" covers no SSID, an empty SSID or no wifiName. "1" means the SSID begins with the
        // device hotspot prefix (wifiName "Dev" and SSID "Dev_01" gives "1"). Any other SSID gives
        // "2".
        var status = "0" //no wifi
        if (productInfo.wifiName != null && ssid != null && ssid.isNotEmpty()) {
            status = if (ssid.startsWith(productInfo.wifiName!!)) {
                "1" //连接设备热点
            } else {
                "2" //连接配网wifi
            }
        }
        val parameters = hashMapOf<String, Any?>()
        parameters["category"] = category
        if (productInfo.haiGeekConfigBindType != null) {
            parameters["bindtype"] = productInfo.haiGeekConfigBindType
        }
        if (productInfo.model != null) {
            parameters["model"] = productInfo.model
        }
        parameters["entrance"] = FireBaseTraceTool.getEntrance(bindingInfo.entranceType)
        parameters["status"] = status
        FireBaseTraceTool.trace("AppChangePage_View", parameters)
    }

    /**
     * Prefix test against productInfo.wifiName, the same rule as the "1" status above. A null SSID
     * or a null wifiName gives false.
     */
    override fun isConnectDeviceAp(): Boolean {
        val ssid = WifiHelper.getSsid(activity)
        return ssid != null && productInfo.wifiName != null &&
                ssid.startsWith(productInfo.wifiName!!)
    }

    override fun setStepPoPType(stepPoPType: StepPoPType) {
        this.stepPoPType = stepPoPType
    }

    override fun getStepPoPType(): StepPoPType {
        return stepPoPType
    }

    /**
     * 更新配网时机
     */
    override fun updateDeviceFindTiming(deviceFindTimingType: DeviceFindTimingType?) {
        loggerClient.info(
            "BindingDevice BasePresenter updateDeviceFindTiming deviceFindTimingType={},{}",
            deviceFindTimingType,
            stepPoPType
        )
        if (deviceFindTimingType != null) {
            DeviceBindDataCache.getInstance().bindingInfo.deviceFindTiming = deviceFindTimingType
            return
        }
        when (stepPoPType) {
            //后台页面扫描到设备快速配网和扫描配网
            StepPoPType.BACK_GROUND -> {
                DeviceBindDataCache.getInstance().bindingInfo.deviceFindTiming =
                    DeviceFindTimingType.BACKGROUND
            }
            StepPoPType.SCAN -> {
                DeviceBindDataCache.getInstance().bindingInfo.deviceFindTiming =
                    DeviceFindTimingType.SECOND_SCAN
            }
            //自检通过后配网
            StepPoPType.SELF_CHECKED_HAIGEEK,
            StepPoPType.SELF_CHECKED_DEFAULT -> {
                DeviceBindDataCache.getInstance().bindingInfo.deviceFindTiming =
                    DeviceFindTimingType.SELF_CHECKED
            }
            //步骤页面最后一步快速配网
            StepPoPType.CONFIG_PAGE_SEARCH -> {
                DeviceBindDataCache.getInstance().bindingInfo.deviceFindTiming =
                    DeviceFindTimingType.END_STEP
            }
            //没有扫描到设备进步骤页面
            StepPoPType.NO_FOUND_DEVICE -> {
                DeviceBindDataCache.getInstance().bindingInfo.deviceFindTiming =
                    DeviceFindTimingType.SECOND_SCAN_FAILED
            }
            //手动输入入网码
            StepPoPType.MANUALLY_CONNECTION -> {
                DeviceBindDataCache.getInstance().bindingInfo.deviceFindTiming =
                    DeviceFindTimingType.MANUALLY
            }
            else -> {
                DeviceBindDataCache.getInstance().bindingInfo.deviceFindTiming =
                    DeviceFindTimingType.OTHER
            }
        }
    }

    /**
     * If the phone already sits on the device hotspot when the screen starts, binding goes
     * straight to SoftAP progress and the discovery poll is never started.
     */
    private fun checkConnectAp() {
        if (isConnectDeviceAp()) {//自动连上
            saveSoftApBind()
            return
        }
        startScan()
    }

    override fun logicPointDeviceConfigEnd(refererUrl: String?, url: String) {
        LogicPoint.analyticsPointJumpBindProgressPage(refererUrl, url)
    }

    /**
     * Title and text pass through checkLength, and null arguments are left out. "net" is set only
     * when iotFindBindType matches the BLE or SOFTAP type string, ignoring case; any other value
     * leaves it out.
     */
    override fun analyticsPopView(contentTitle: String?, contentText: String?, action: String?) {
        val parameters = hashMapOf<String, Any?>()
        parameters["category"] = category
        if (contentTitle != null) {
            parameters["content_title"] = FireBaseTraceTool.checkLength(contentTitle)
        }
        if (contentText != null) {
            parameters["content_text"] = FireBaseTraceTool.checkLength(contentText)
        }
        if (productInfo.haiGeekConfigBindType != null) {
            parameters["bindtype"] = productInfo.haiGeekConfigBindType
        }
        if (!productInfo.iotFindBindType.isNullOrBlank()) {
            if (productInfo.iotFindBindType.equals(
                    com.galdarix.uhome.uplus.bind.domain.config.ConfigType.BLE.type,
                    ignoreCase = true
                )
            ) {
                parameters["net"] = IotFindBindType.BLE.type
            } else if (productInfo.iotFindBindType.equals(
                    com.galdarix.uhome.uplus.bind.domain.config.ConfigType.SOFTAP.type,
                    ignoreCase = true
                )
            ) {
                parameters["net"] = IotFindBindType.WIFI.type
            }
        }
        if (productInfo.appTypeCode != null) {
            parameters["appTypeCode"] = productInfo.appTypeCode
        }
        if (productInfo.appTypeName != null) {
            parameters["content_type"] = productInfo.appTypeName
        }
        if (productInfo.model != null) {
            parameters["model"] = productInfo.model
        }
        if (productInfo.productNo != null) {
            parameters["devno"] = productInfo.productNo
        }
        if (action != null) {
            parameters["action"] = action
        }
        parameters["permission"] = FireBaseTraceTool.getPermissionData(activity)
        FireBaseTraceTool.trace("Popup_View", parameters)
    }

    /**
     * Builds the same parameters as analyticsPopView, plus the clicked label and the click time,
     * and sends them as Popup_Click.
     */
    override fun analyticsPopCLick(
        contentTitle: String?,
        contentText: String?,
        label: String,
        action: String?
    ) {
        val parameters = hashMapOf<String, Any?>()
        parameters["category"] = category
        parameters["label"] = label
        if (contentTitle != null) {
            parameters["content_title"] = FireBaseTraceTool.checkLength(contentTitle)
        }
        if (contentText != null) {
            parameters["content_text"] = FireBaseTraceTool.checkLength(contentText)
        }
        if (productInfo.haiGeekConfigBindType != null) {
            parameters["bindtype"] = productInfo.haiGeekConfigBindType
        }
        if (!productInfo.iotFindBindType.isNullOrBlank()) {
            if (productInfo.iotFindBindType.equals(
                    com.galdarix.uhome.uplus.bind.domain.config.ConfigType.BLE.type,
                    ignoreCase = true
                )
            ) {
                parameters["net"] = IotFindBindType.BLE.type
            } else if (productInfo.iotFindBindType.equals(
                    com.galdarix.uhome.uplus.bind.domain.config.ConfigType.SOFTAP.type,
                    ignoreCase = true
                )
            ) {
                parameters["net"] = IotFindBindType.WIFI.type
            }
        }
        if (productInfo.appTypeCode != null) {
            parameters["appTypeCode"] = productInfo.appTypeCode
        }
        if (productInfo.appTypeName != null) {
            parameters["content_type"] = productInfo.appTypeName
        }
        if (productInfo.model != null) {
            parameters["model"] = productInfo.model
        }
        if (productInfo.productNo != null) {
            parameters["devno"] = productInfo.productNo
        }
        if (action != null) {
            parameters["action"] = action
        }
        parameters["permission"] = FireBaseTraceTool.getPermissionData(activity)
        parameters["operate_time"] = timestampToDate(System.currentTimeMillis())
        FireBaseTraceTool.trace("Popup_Click", parameters)
    }

    override fun analyticsConnectApFailedPopClick(
        contentTitle: String,
        contentText: String,
        label: String
    ) {
        FireBaseTraceTool.fireAnalyticsPopClick(category, contentTitle, contentText, label)
    }

    /**
     * position is 1-based. Example: amount 4 at index 3 gives position "4" and adds the final-step
     * info, while index 1 gives position "2" with no info.
     */
    private fun firebaseAnalyticsPageAppear(amount: Int) {
        val parameters = hashMapOf<String, Any?>()
        parameters["category"] = category
        if (productInfo.appTypeName != null) {
            parameters["content_type"] = productInfo.appTypeName
        }
        if (productInfo.model != null) {
            parameters["model"] = productInfo.model
        }
        if (productInfo.haiGeekConfigBindType != null) {
            parameters["bindtype"] = productInfo.haiGeekConfigBindType
        }
        parameters["entrance"] = FireBaseTraceTool.getEntrance(bindingInfo.entranceType)
        parameters["amount"] = amount.toString()
        parameters["position"] = (currentIndex + 1).toString()
        if (amount == currentIndex + 1) {
            parameters["info"] = "ConfigurationGuide final step"
        }
        FireBaseTraceTool.trace("DeviceBind_View", parameters)
    }

    /**
     * Shared by the Next and close clicks. The final-step info is added when guideList's size
     * equals currentIndex+1, so the last step's Next and a close on a one-step guide are both
     * tagged.
     */
    private fun firebaseAnalytics(label: String) {
        val parameters = hashMapOf<String, Any?>()
        parameters["category"] = category
        parameters["label"] = label
        if (productInfo.appTypeName != null) {
            parameters["content_type"] = productInfo.appTypeName
        }
        if (productInfo.model != null) {
            parameters["model"] = productInfo.model
        }
        parameters["operate_time"] = timestampToDate(System.currentTimeMillis())
        parameters["position"] = (currentIndex + 1).toString()
        if (productInfo.guideList != null && productInfo.guideList!!.size == currentIndex + 1) {
            parameters["info"] = "ConfigurationGuide final step"
        }
        FireBaseTraceTool.trace("DeviceBind_Click", parameters)
    }

}
