/*
 * Runs a device-binding step that finds a device over BLE or over its SoftAP hotspot. start checks
 * the Bluetooth switch. If the phone is already on the device's hotspot, it goes straight to
 * binding; otherwise it starts a timer that polls DiscoveryManager once a second. Each poll acts
 * on the first BLE or SoftAP result: BLE jumps to the bind progress page, and SoftAP shows the
 * hotspot-found view. Both record a find timing, derived from stepPoPType, into
 * DeviceBindDataCache. Two atomic flags let callers drop either kind of result, and a second timer
 * drives the bottom progress bar to 100 and then asks the view for a device-status check.
 */
package com.galdarix.uhome.uplus.bind.presentation.configsteps

import android.app.Activity
import android.os.Build
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.config.DeviceFindTimingType
import com.galdarix.uhome.uplus.bind.domain.config.StepPoPType
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.wifi.APConnector
import com.galdarix.uhome.uplus.bind.domain.wifi.APConnectorForTarget30
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.util.BindConfig
import com.galdarix.uhome.uplus.bind.util.checkBluetoothPermission
import com.galdarix.uhome.uplus.bind.util.isOpenBle
import com.galdarix.uhome.uplus.bind.util.isWiFiOpened
import com.galdarix.uhome.uplus.bind.util.openBLE
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType
import com.galdarix.uhome.usdk.scanner.ConfigStatus
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class BleOrSoftApStepPresenter(override val activity: Activity, view: StepsContract.View) : BaseStepPresenter(activity, view) {
    companion object {
        /**
         * A zero delay makes the first poll run at once when startScan schedules the task.
         */
        private const val SCAN_DELAY_TIMES: Long = 0
        /**
         * Poll period in milliseconds, so scanBleAndSoftApTogether runs about once a second.
         */
        private const val SCAN_LOOP_TIMES: Long = 1000
    }

    /**
     * A non-null timer means polling is active: startScan returns early while it is set, and
     * stopScan clears it so a later startScan can build a fresh Timer.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    /**
     * Advanced on the progress timer's thread and reset to 0 on every start and stop of the
     * progress bar.
     */
    private var progress = 0
    private var progressBarTimer: Timer? = null
    private var progressBarTimerTask: TimerTask? = null

    //为true时丢弃BLE扫描结果
    private val isRefuseHandleBLE: AtomicBoolean = AtomicBoolean(false)

    //为true时丢弃SoftAp扫描结果
    private val isRefuseHandleSoftAp: AtomicBoolean = AtomicBoolean(false)

    //配网弹窗的类型,用于确定设备发现时机
    private var stepPoPType:StepPoPType = StepPoPType.BACK_GROUND

    override fun start() {
        super.start()

        // Passing true asks the system to turn BLE on when it is off.
        checkBleSwitch(true)
        checkConnectAp()
    }

    override fun checkBleSwitch(isNeedRequestOpenBle: Boolean) {
        // From Android 12 (S) on, without Bluetooth permission the prompt is hidden and the switch
        // state is not checked.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && !checkBluetoothPermission(activity)) {
            view.hindTurnBleView()
        } else if (isOpenBle()) {
            view.hindTurnBleView()
        } else {
            view.showTurnBleView()
            if (isNeedRequestOpenBle) {
                openBLE(activity)
            }
        }
    }

    private fun checkConnectAp() {
        // When the phone is already on a network whose SSID starts with the product's wifiName,
        // binding goes SoftAP and no scan starts.
        if (isConnectDeviceAp()) {
            saveSoftApBind()
        } else {
            startScan()
        }
    }

    override fun setIsRefuseHandleSoftAp(isRefuseHandleSoftAp: Boolean) {
        this.isRefuseHandleSoftAp.set(isRefuseHandleSoftAp)
    }

    override fun setIsRefuseHandleBLE(isRefuseHandleBLE: Boolean) {
        this.isRefuseHandleBLE.set(isRefuseHandleBLE)
    }

    /**
     * Runs on the Timer thread on every tick. It inspects only the first list entry; a null list
     * or an entry without a device or configStatus does nothing, and the next tick tries again.
     */
    fun scanBleAndSoftApTogether() {
        val bleOrSoftApDisInfoList = DiscoveryManager.getInstance().getBleOrSoftApDisInfoList(productInfo)
        val discoveryInfo = bleOrSoftApDisInfoList?.get(0)
        if (discoveryInfo?.device != null && discoveryInfo.device?.configStatus != null) {
            loggerClient.info("BindingDevice BleOrSoftApConfigStepPresenter scanBleAndSoftApTogether scanResult={},{},{}", discoveryInfo.configType,discoveryInfo.device?.configStatus,productInfo.haiGeekConfigBindType)

            if (discoveryInfo.configType == DiscoverDeviceConfigType.BLE) {
                loggerClient.info("BindingDevice BleOrSoftApConfigStepPresenter scanBleAndSoftApTogether isRefuseHandleBLE={}", isRefuseHandleBLE.get())
                // Returning here leaves the timer running, so results are dropped only while the
                // flag stays true.
                if (isRefuseHandleBLE.get()) {
                    return
                }

                stopScanBottomProgress()
                view.dismissSearchDeviceApDialog()

                // Null makes the recorded timing follow the current stepPoPType.
                updateDeviceFindTiming(null)

                // The deviceId is cached before the hotspot check, so it is stored whether binding
                // ends up BLE or SoftAP.
                DeviceBindDataCache.getInstance().productInfo.deviceId = discoveryInfo.deviceId
                // A BLE hit while the phone is already on the device hotspot is bound as SoftAP
                // instead.
                if (isConnectDeviceAp()) {
                    loggerClient.info("BindingDevice BleOrSoftApConfigStepPresenter scanBleAndSoftApTogether connectDeviceAp Success BLE to SoftAp  ")
                    saveSoftApBind()
                    return
                }

                saveIotFindBindType(ConfigType.BLE.type)
                view.jumpBindProgressPage(true)
            } else if (discoveryInfo.configType == DiscoverDeviceConfigType.SOFT_AP) {
                loggerClient.info("BindingDevice BleOrSoftApConfigStepPresenter scanBleAndSoftApTogether isRefuseHandleSoftAp={}", isRefuseHandleSoftAp.get())
                if (isRefuseHandleSoftAp.get()) {
                    return
                }
                updateDeviceFindTiming(null)
                stopScanBottomProgress()

                if (isConnectDeviceAp()) {
                    loggerClient.info("BindingDevice BleOrSoftApConfigStepPresenter scanBleAndSoftApTogether connectDeviceAp Success SoftAp to SoftAp  ")
                    saveSoftApBind()
                    return
                }

                saveIotFindBindType(ConfigType.SOFTAP.type)
                val hotSpotName = discoveryInfo.hotSpotName
                val bssid = WifiHelper.transMacToBssid(discoveryInfo.deviceId)
                view.showSearchDeviceApSuccessView(4, hotSpotName, bssid, false)
            }
        }
    }

    /**
     * Shows the connecting view first, then tries to join the hotspot and routes on the boolean
     * result.
     */
    override fun connectAp(ssid: String?, bssid: String?, password: String?, timeout: Int) {
        view.showSearchDeviceApSuccessView(16, ssid, bssid, true)
        loggerClient.info("BindingDevice BleOrSoftApConfigStepPresenter connectAp parameter={},{}", ssid, bssid)

        // just("") only defers the connect call into flatMap, so it runs when result is
        // subscribed.
        val result = Observable.just("").flatMap {
            if (Build.VERSION.SDK_INT >= 29) {
                // On API 29 and above the attempt is capped at 16 seconds, and a timeout or any
                // error becomes false, so the subscriber shows the guide view instead of receiving
                // an error.
                APConnectorForTarget30.connectAP(activity, ssid!!, bssid!!, "", BindConfig.CONNECT_AP_DEFAULT_TIMEOUT).timeout(16, TimeUnit.SECONDS).onErrorResumeNext(ObservableSource<Boolean> {
                    it.onNext(false)
                    it.onComplete()
                })
            } else {
                APConnector(activity).connect(ssid, bssid)
            }
        }
                .observeOn(AndroidSchedulers.mainThread())
        // On true, the auto-connect flag is saved to the cache before the jump to the bind
        // progress page.
        result.subscribe {
            loggerClient.info("BindingDevice BleOrSoftApConfigStepPresenter connectAp result={}", it)
            if (it == true) {
                saveAutoConnectDevAp(true)
                view.jumpBindProgressPage(true)//连接ap成功
            } else {
                view.showConnectApGuideView()//连接ap失败
            }
        }
    }

    //开启搜索ap或者BLE
    override fun startScan() {
        super.startScan()
        // Without a bind type, no polling starts; super.startScan has still run.
        if (productInfo.haiGeekConfigBindType.isNullOrEmpty()) {
            return
        }
        if (timer != null) {
            return
        }
        timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                scanBleAndSoftApTogether()
            }
        }
        timerTask = task
        timer?.schedule(task, SCAN_DELAY_TIMES, SCAN_LOOP_TIMES)
    }

    //停止搜索ap或者BLE
    override fun stopScan() {
        // A cancelled Timer cannot be scheduled again, so it is dropped here and startScan creates
        // a new one.
        timer?.cancel()
        timer = null
        timerTask?.cancel()
        timerTask = null
    }

    override fun saveAutoConnectDevAp(isAutoConnectDevAp: Boolean) {
        // bindingInfo is written back whole, so the cache holds the updated flag.
        bindingInfo.isAutoConnectDevAp = isAutoConnectDevAp
        DeviceBindDataCache.getInstance().bindingInfo = bindingInfo
    }

    //确认配网
    override fun confirm() {
        checkBleAndWifiSwitch()
    }

    private fun checkBleAndWifiSwitch() {
        // The guide view appears only when BLE and Wi-Fi are both off; otherwise the search view
        // is shown unless the cached discovery already settles the next step.
        if (!isOpenBle() && !isWiFiOpened(activity)) {
            view.showConnectApGuideView()
        } else if (isNeedScan()) {
            view.showFirstSearchDeviceApView()
        }
    }

    /**
     * Has side effects as well as a result, and matches by productNo instead of the polled list.
     * BLE with TRIGGER_CONFIG_ABLE returns true. BLE with any other status returns false and jumps
     * to binding. SOFT_AP returns false and shows the hotspot view. Any other type, or a missing
     * device or status, returns true.
     */
    private fun isNeedScan(): Boolean {
        var isNeedScan = true
        val discoveryInfo = DiscoveryManager.getInstance().getDiscoveryInfoByProdNo(productInfo.productNo)
        if (discoveryInfo == null || discoveryInfo.device == null || discoveryInfo.device!!.configStatus == null) {
            return true
        }

        if (discoveryInfo.configType == DiscoverDeviceConfigType.BLE && discoveryInfo.device!!.configStatus == ConfigStatus.TRIGGER_CONFIG_ABLE) {
            isNeedScan = true
        } else if (discoveryInfo.configType == DiscoverDeviceConfigType.BLE) {
            updateDeviceFindTiming(null)

            isNeedScan = false
            if (isConnectDeviceAp()) {
                saveSoftApBind()
                return isNeedScan
            }
            saveIotFindBindType(ConfigType.BLE.type)
            view.jumpBindProgressPage(true)
        } else if (discoveryInfo.configType == DiscoverDeviceConfigType.SOFT_AP) {
            updateDeviceFindTiming(null)
            isNeedScan = false
            if (isConnectDeviceAp()) {
                saveSoftApBind()
                return isNeedScan
            }
            saveIotFindBindType(ConfigType.SOFTAP.type)
            val hotSpotName = discoveryInfo.hotSpotName
            val bssid = WifiHelper.transMacToBssid(discoveryInfo.deviceId)
            view.showSearchDeviceApSuccessView(4, hotSpotName, bssid, false)
        }
        return isNeedScan
    }

    override fun startScanBottomProgress(period: Long) {
        // A second call while the bar is running is ignored, so it does not restart from 0.
        if (progressBarTimer != null) return
        progress = 0
        progressBarTimer = Timer()
        // With delay 0 and period p, run k happens at (k-1)p, so progress reaches 101 at 100p. For
        // example, p = 300 ms gives 30 s before the status view is shown.
        val task = object : TimerTask() {
            override fun run() {
                ++progress
                if (progress > 100) {
                    view.showCheckDeviceStatusView()
                    // Cancelling the timer from inside its own task stops further runs after this
                    // one.
                    stopScanBottomProgress()
                } else {
                    view.updateScanBottomProgressBar(progress)
                }
            }
        }
        progressBarTimerTask = task
        progressBarTimer?.schedule(task, 0, period)
    }

    override fun stopScanBottomProgress() {
        progress = 0
        progressBarTimer?.cancel()
        progressBarTimer = null
        progressBarTimerTask?.cancel()
        progressBarTimerTask = null
    }

    /**
     * Prefix match: wifiName "U-ABC" matches an SSID of "U-ABC_1234". A null SSID or null wifiName
     * gives false.
     */
    override fun isConnectDeviceAp(): Boolean {
        val ssid = WifiHelper.getSsid(activity)
        return (ssid != null && productInfo.wifiName != null && ssid.startsWith(productInfo.wifiName!!))
    }

    /**
     * Shared by every path that finds the phone already on the device hotspot: it records SoftAP
     * as the bind type, then opens the progress page.
     */
    private fun saveSoftApBind() {
        saveIotFindBindType(ConfigType.SOFTAP.type)
        view.jumpBindProgressPage(true)//连接ap成功
    }

    /**
     * Must be set before a discovery is handled, because updateDeviceFindTiming(null) reads it at
     * that moment.
     */
    override fun setStepPoPType(stepPoPType: StepPoPType) {
        this.stepPoPType = stepPoPType
    }

    override fun getStepPoPType(): StepPoPType {
        return this.stepPoPType
    }

    /**
     * A non-null argument is stored as given. Null maps stepPoPType: BACK_GROUND gives BACKGROUND,
     * either SELF_CHECKED type gives SELF_CHECKED, CONFIG_PAGE_SEARCH gives END_STEP,
     * MANUALLY_CONNECTION gives MANUALLY, and anything else gives OTHER. The value is written
     * straight into the cached bindingInfo.
     */
    override fun updateDeviceFindTiming(deviceFindTimingType:DeviceFindTimingType?){
        loggerClient.info("BindingDevice BleOrSoftApConfigStepPresenter updateDeviceFindTiming deviceFindTimingType={},{}",deviceFindTimingType,stepPoPType)
        if (deviceFindTimingType!=null){
            DeviceBindDataCache.getInstance().bindingInfo.deviceFindTiming = deviceFindTimingType
        }else{
            when (stepPoPType){
                StepPoPType.BACK_GROUND ->{
                    DeviceBindDataCache.getInstance().bindingInfo.deviceFindTiming = DeviceFindTimingType.BACKGROUND
                }

                StepPoPType.SELF_CHECKED_HAIGEEK,StepPoPType.SELF_CHECKED_DEFAULT ->{
                    DeviceBindDataCache.getInstance().bindingInfo.deviceFindTiming = DeviceFindTimingType.SELF_CHECKED
                }

                StepPoPType.CONFIG_PAGE_SEARCH ->{
                    DeviceBindDataCache.getInstance().bindingInfo.deviceFindTiming = DeviceFindTimingType.END_STEP
                }

                StepPoPType.MANUALLY_CONNECTION ->{
                    DeviceBindDataCache.getInstance().bindingInfo.deviceFindTiming = DeviceFindTimingType.MANUALLY
                }
                else ->{
                    DeviceBindDataCache.getInstance().bindingInfo.deviceFindTiming = DeviceFindTimingType.OTHER
                }
            }
        }
    }
}
