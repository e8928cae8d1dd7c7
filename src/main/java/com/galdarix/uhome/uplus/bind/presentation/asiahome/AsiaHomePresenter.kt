/*
 * Drives the nearby-device binding home screen: it watches permission and radio-switch state, runs
 * a fifteen-second search countdown, shows the device list held by DiscoveryManager, and turns a
 * tapped device, a scanned code or a category pick into a BindingInfo in DeviceBindDataCache
 * before the view navigates. State arrives from three sources: the CheckPermissionAndSwitchUtil
 * callback, DiscoveryManager change events, and the Bluetooth, GPS and Wi-Fi receivers. Each of
 * these ends in checkPermission, update or checkDialogNeedDismiss, which push results to the view.
 * The last handled permission state and the page state are shared fields that suppress repeat
 * work, so onStop clears them to force a full re-render on the next onStart. Call order matters:
 * init adds the discovery listener that onDestroy removes, and onStart registers the receivers
 * that onStop unregisters.
 */
package com.galdarix.uhome.uplus.bind.presentation.asiahome

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.IntentFilter
import android.os.Build
import android.provider.Settings
import android.util.Base64

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.asia.data.cloud.ProductInfoResponse
import com.galdarix.uhome.uplus.bind.broadcast.BluetoothBroadcastReceiver
import com.galdarix.uhome.uplus.bind.broadcast.GpsStatusReceiver
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.data.preference.BindPreference
import com.galdarix.uhome.uplus.bind.domain.config.DeviceFindTimingType
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.discovery.OnDiscoverListener
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.domain.usecase.GetCategoryList
import com.galdarix.uhome.uplus.bind.domain.wifi.OnWifiSwitchStateListener
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiConnectReceiver
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.enums.DialogType
import com.galdarix.uhome.uplus.bind.interfaceutil.BleChangeListener
import com.galdarix.uhome.uplus.bind.protocol.BindUserInfoCallback
import com.galdarix.uhome.uplus.bind.protocol.currentUserClient
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.UserInfo
import com.galdarix.uhome.uplus.bind.util.CheckPermissionAndSwitchUtil
import com.galdarix.uhome.uplus.bind.util.CheckPermissionAndSwitchUtil.PermissionAndSwitchState
import com.galdarix.uhome.uplus.bind.util.CustomPermissionTool
import com.galdarix.uhome.uplus.bind.util.FireBaseTraceTool
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.LogicPoint
import com.galdarix.uhome.uplus.bind.util.checkBluetoothPermission
import com.galdarix.uhome.uplus.bind.util.checkLocationPermission
import com.galdarix.uhome.uplus.bind.util.checkOpenLocation
import com.galdarix.uhome.uplus.bind.util.checkIgnoreWifiPage
import com.galdarix.uhome.uplus.bind.util.convertDataToCaseInfo
import com.galdarix.uhome.uplus.bind.util.getDeviceNameForFirebase
import com.galdarix.uhome.uplus.bind.util.initProductInfo
import com.galdarix.uhome.uplus.bind.util.intentPermissionsPage
import com.galdarix.uhome.uplus.bind.util.isOpenBle
import com.galdarix.uhome.uplus.bind.util.isWiFiOpened
import com.galdarix.uhome.uplus.bind.util.openBLE
import com.galdarix.uhome.uplus.bind.util.openLocationSwitch
import com.galdarix.uhome.uplus.bind.util.openWIFI
import com.galdarix.uhome.uplus.bind.util.saveBindInfoEntranceType
import com.galdarix.uhome.uplus.bind.util.timestampToDate
import com.galdarix.uhome.uplus.bind.util.updateQCBindNeedWifiWithBindingInfo
import com.galdarix.uhome.uplus.bind.util.updateQCBindTypeWithBindingInfo
import com.galdarix.uhome.usdk.base.api.DeviceControlState

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 *@description 亚洲 绑定设备主页
 **/
class AsiaHomePresenter(val activity: Activity, val view: AsiaHomeContract.View) :
    AsiaHomeContract.Presenter, OnDiscoverListener, OnWifiSwitchStateListener {
    /**
     * Holds a value only while a countdown runs; stopCountdown nulls it. startCountdown builds a
     * new Timer each time because a cancelled java.util.Timer rejects further schedule calls with
     * IllegalStateException.
     */
    private var timer: Timer? = null
    /**
     * Non-null only between registerBluetoothReceiver and unRegisterBluetoothReceiver. Together
     * with isBluetoothReceiverRegistered it keeps each registerReceiver call paired with exactly
     * one unregisterReceiver call.
     */
    private var bluetoothBroadcastReceiver: BluetoothBroadcastReceiver? = null

    /**
     * The task paired with timer; it is cancelled and nulled together with it in stopCountdown.
     */
    private var timerTask: TimerTask? = null

    /**
     * Subscription of the latest category request. refreshAppTypeData disposes it before starting
     * a new one, and onDestroy disposes it so no result reaches a finished view.
     */
    private var categoryDisposable: Disposable? = null

    //进度
    private var progress: Int = 0

    /**
     * Sent as the "category" value of every analytics event built in this class; it is never
     * reassigned.
     */
    private var category = "SelectDevicePage"

    //权限、开关页面状态
    private var permissionAndSwitchState: PermissionAndSwitchState? = null

    //发现设备页面状态
    private var discoveryViewPageState: AsiaHomePageState? = null

    /**
     * Created and registered in registerGpsReceiver, released in unRegisterGpsReceiver; null means
     * no GPS receiver is currently registered.
     */
    private var gpsStatusReceiver: GpsStatusReceiver? = null

    /**
     * Title and text of the location prompt, used only as analytics payload; the label passed with
     * them records which button was pressed.
     */
    private val locationPermissionPopTitle = "Notice"

    private val locationPermissionPopText =
        "Please enable Domova location permission to scan and bind your nearby home appliances"

    /**
     * Same role as the location pair, but for the Android 12 nearby-devices (Bluetooth
     * scan/connect) prompt.
     */
    private val blePermissionPopTitle = "Enable Bluetooth permission"

    private val blePermissionPopText =
        "Need to allow Domova APP to use Bluetooth  to search for your Bluetooth device"

    //是否请求过位置权限
    private var locationPermission: String = "locationPermission"

    //是否注册了gps广播
    private val isGpsReceiverRegistered = AtomicBoolean(false)

    //是否注册了蓝牙广播
    private val isBluetoothReceiverRegistered = AtomicBoolean(false)

    //检查权限和开关类
    private var checkPermissionAndSwitchHelper: CheckPermissionAndSwitchUtil? = null

    /**
     * The view is handed this presenter first, so view calls made after construction can reach it.
     * The discovery listener added here stays registered until onDestroy, not just between onStart
     * and onStop.
     */
    init {
        view.setPresenter(this)
        // Every state reported by the helper goes through checkPermission with isNeedCheck = true.
        // A polled state equal to the last handled one is therefore dropped and does not restart
        // the countdown or redraw the page.
        checkPermissionAndSwitchHelper =
            CheckPermissionAndSwitchUtil(activity, callback = { state ->
                checkPermission(state, true)
            })
        //添加设备发现监听
        DiscoveryManager.addOnDiscoverListener(this)
    }

    /**设置发现设备页面的状态 */
    fun setViewPageState(pageState: AsiaHomePageState?) {
        // Only the countdown logic reads this value. COUNTDOWN blocks a second countdown, and null
        // (set in onStop) lets the next permission pass start fresh.
        discoveryViewPageState = pageState
    }

    /**  开启搜索进度条  */
    private fun startCountdown() {
        // Prevents a second Timer from stacking on a running one. Without this guard, two tasks
        // would both increment progress, and the 5 and 15 thresholds could be skipped.
        if (discoveryViewPageState == AsiaHomePageState.COUNTDOWN) {
            return
        }
        setViewPageState(AsiaHomePageState.COUNTDOWN)
        view.updateSearchAnimation(AsiaHomeSearchState.PROGRESS_START)
        /* 设置提示文言*/
        view.updateBindHomeDiscoverySearchHint(
            LanguageManager.getHintText(
                "searching_device",
                R.string.searching_device,
                activity
            )
        )
        // A fresh Timer per countdown. Its task runs once per second and is the only place that
        // advances progress.
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                // Counts ticks. With a 1000 ms delay and period, tick 5 arrives about 5 s after
                // start and swaps the hint to "keep searching". Tick 15 arrives about 15 s after
                // start and ends the search.
                progress++
                if (progress == PROGRESS_5_S) {
                    view.updateBindHomeDiscoverySearchHint(
                        LanguageManager.getHintText(
                            "keep_searching",
                            R.string.keep_searching,
                            activity
                        )
                    )
                }

                // At tick 15 the hint changes to suggest scanning or picking a type. stopCountdown
                // then resets progress to 0 and cancels the timer, so no tick 16 follows. Finally
                // the page is marked TIMEOUT, which lets a later permission pass start a new
                // countdown.
                if (progress == PROGRESS_15_S) {
                    view.updateBindHomeDiscoverySearchHint(
                        LanguageManager.getHintText(
                            "scan_code_or_select_type_add_device",
                            R.string.scan_code_or_select_type_add_device,
                            activity
                        )
                    )
                    stopCountdown()
                    setViewPageState(AsiaHomePageState.TIMEOUT)
                }
            }
        }.also {
            // The first run waits one full period, so progress reaches 1 only after 1000 ms, never
            // immediately.
            timer?.schedule(it, PROGRESS_PERIOD_1000_MS, PROGRESS_PERIOD_1000_MS)
        }
    }

    /**  关闭搜索进度条  */
    private fun stopCountdown() {
        // Safe to call when no countdown exists because every step is null-tolerant. Resetting
        // progress to 0 makes the next countdown count from 1 again instead of resuming where it
        // stopped.
        timer?.cancel()
        timerTask?.cancel()
        progress = 0
        timer = null
        timerTask = null
    }

    /**
     * 根据权限检查服务开关状态更新页面
     * @param isNeedCheck 是否需要过滤相同权限及服务状态，true校验，则同一个相同的权限状态不重复处理，false则仅过滤权限服务状态为空的无返回
     */
    private fun checkPermission(state: PermissionAndSwitchState, isNeedCheck: Boolean) {
        // With isNeedCheck true, a state equal to the last handled one is ignored. With false
        // (used by update), the state is re-applied even when unchanged, so a list refresh can
        // restart the search or clear the list again.
        if (isNeedCheck && permissionAndSwitchState == state) return
        loggerClient.info(
            "BindingDevice AsiaHomePresenter checkPermission psState,state ={},{}", permissionAndSwitchState, state
        )
        // States fall into two groups. Blocking states stop the search, empty the list and show
        // the "authorize" hint. Partial states keep searching through updatePageState and only
        // show a permission hint. Any value not listed reaches the empty else branch, but it is
        // still recorded below.
        when (state) {
            // This branch is one of five blocking states (the others follow with identical
            // bodies). Each stops the countdown, marks NO_SEARCH, shows an empty list and the
            // non-started animation. Only these five pass true as the third hint argument.
            PermissionAndSwitchState.LOCATION_PERMISSION_DISALLOWED -> {
                stopCountdown()
                setViewPageState(AsiaHomePageState.NO_SEARCH)
                view.refreshDiscoveryListAdapter(ArrayList())
                view.updateSearchAnimation(AsiaHomeSearchState.PROGRESS_NO_START)
                view.updateBindHomeDiscoverySearchHint(
                    LanguageManager.getHintText(
                        "authorize_discover_device",
                        R.string.authorize_discover_device,
                        activity
                    )
                )
                view.updateBindHomePermissionHint(null, false, true)
            }

            PermissionAndSwitchState.LOCATION_NOT_ENABLE -> {
                stopCountdown()
                setViewPageState(AsiaHomePageState.NO_SEARCH)
                view.refreshDiscoveryListAdapter(ArrayList())
                view.updateSearchAnimation(AsiaHomeSearchState.PROGRESS_NO_START)
                view.updateBindHomeDiscoverySearchHint(
                    LanguageManager.getHintText(
                        "authorize_discover_device",
                        R.string.authorize_discover_device,
                        activity
                    )
                )
                view.updateBindHomePermissionHint(null, false, true)
            }
            PermissionAndSwitchState.BLE_PERMISSION_WIFI_BLE_NO_ENABLE -> {
                stopCountdown()
                setViewPageState(AsiaHomePageState.NO_SEARCH)
                view.refreshDiscoveryListAdapter(ArrayList())
                view.updateSearchAnimation(AsiaHomeSearchState.PROGRESS_NO_START)
                view.updateBindHomeDiscoverySearchHint(
                    LanguageManager.getHintText(
                        "authorize_discover_device",
                        R.string.authorize_discover_device,
                        activity
                    )
                )
                view.updateBindHomePermissionHint(null, false, true)
            }
            PermissionAndSwitchState.BLE_PERMISSION_DISALLOWED_WIFI_NO_ENABLE -> {
                stopCountdown()
                setViewPageState(AsiaHomePageState.NO_SEARCH)
                view.refreshDiscoveryListAdapter(ArrayList())
                view.updateSearchAnimation(AsiaHomeSearchState.PROGRESS_NO_START)
                view.updateBindHomeDiscoverySearchHint(
                    LanguageManager.getHintText(
                        "authorize_discover_device",
                        R.string.authorize_discover_device,
                        activity
                    )
                )
                view.updateBindHomePermissionHint(null, false, true)
            }
            // Bluetooth permission and switch are both missing, yet the search keeps running,
            // because Wi-Fi discovery can still find devices. Only the hint text differs from
            // BLE_NOT_ENABLE.
            PermissionAndSwitchState.BLE_PERMISSION_DISALLOWED_BLE_NO_ENABLE -> {
                updatePageState()
                view.updateBindHomePermissionHint(
                    LanguageManager.getHintText(
                        "turn_on_blue_permission_and_blue_tooth",
                        R.string.turn_on_blue_permission_and_blue_tooth,
                        activity
                    )
                )
            }
            // This body repeats updatePageState inline, including the same log text. The only
            // difference is the specific Bluetooth-permission hint shown afterwards.
            PermissionAndSwitchState.BLE_PERMISSION_DISALLOWED -> {
                loggerClient.info(
                    "BindingDevice AsiaHomePresenter" +
                        " checkPermission BLE_PERMISSION_DISALLOWED pageState,isDeviceListEmpty ={},{}",
                    discoveryViewPageState, DiscoveryManager.getInstance().isDeviceListEmpty
                )
                // A running countdown is left untouched. Otherwise an empty list starts a new
                // countdown from NONE, and a non-empty list is shown while any countdown is
                // stopped.
                if (discoveryViewPageState != AsiaHomePageState.COUNTDOWN) {
                    if (DiscoveryManager.getInstance().isDeviceListEmpty) {
                        view.refreshDiscoveryListAdapter(ArrayList())
                        setViewPageState(AsiaHomePageState.NONE)
                        startCountdown()
                    } else {
                        view.refreshDiscoveryListAdapter(DiscoveryManager.getInstance().discoveryDeviceList)
                        stopCountdown()
                    }
                }
                view.updateBindHomePermissionHint(
                    LanguageManager.getHintText(
                        "turn_on_blue_tooth_permission_01",
                        R.string.turn_on_blue_tooth_permission_01,
                        activity
                    )
                )
            }
            PermissionAndSwitchState.BLE_AND_WIFI_NOT_ENABLE -> {
                stopCountdown()
                setViewPageState(AsiaHomePageState.NO_SEARCH)
                view.refreshDiscoveryListAdapter(ArrayList())
                view.updateSearchAnimation(AsiaHomeSearchState.PROGRESS_NO_START)
                view.updateBindHomeDiscoverySearchHint(
                    LanguageManager.getHintText(
                        "authorize_discover_device",
                        R.string.authorize_discover_device,
                        activity
                    )
                )
                view.updateBindHomePermissionHint(null, false, true)
            }
            PermissionAndSwitchState.BLE_NOT_ENABLE -> {
                updatePageState()
                view.updateBindHomePermissionHint(
                    LanguageManager.getHintText(
                        "parts_device_need_blue_tooth",
                        R.string.parts_device_need_blue_tooth,
                        activity
                    )
                )
            }
            PermissionAndSwitchState.WIFI_NOT_ENABLE -> {
                updatePageState()
                view.updateBindHomePermissionHint(
                    LanguageManager.getHintText(
                        "parts_device_need_wifi",
                        R.string.parts_device_need_wifi,
                        activity
                    )
                )
            }
            // Same list and countdown handling as updatePageState, with the hint cleared. This is
            // the path taken when everything is enabled but nothing has been found yet.
            PermissionAndSwitchState.ALL_PERMISSION_AND_SWITCH_ENABLE -> {
                if (discoveryViewPageState != AsiaHomePageState.COUNTDOWN) {
                    if (DiscoveryManager.getInstance().isDeviceListEmpty) {
                        view.refreshDiscoveryListAdapter(ArrayList())
                        setViewPageState(AsiaHomePageState.NONE)
                        startCountdown()
                    } else {
                        view.refreshDiscoveryListAdapter(DiscoveryManager.getInstance().discoveryDeviceList)
                        stopCountdown()
                    }
                }
                // Passing null with false removes the permission hint that earlier partial states
                // may have shown.
                view.updateBindHomePermissionHint(null, false)
            }
            // Clears the hint without touching the list or countdown.
            PermissionAndSwitchState.NONE -> {
                view.updateBindHomePermissionHint(null, false)
            }
            else -> {
            }
        }
        // Recorded only after the view is updated, and also for states handled by the empty else
        // branch. The next call's duplicate check and permissionHintClick both read this value.
        permissionAndSwitchState = state
    }

    /**
     * Shared by the partial states. Example: page state TIMEOUT with an empty list gives NONE,
     * then startCountdown, which sets COUNTDOWN. Page state COUNTDOWN changes nothing. A non-empty
     * list is shown and any countdown stops.
     */
    private fun updatePageState() {
        loggerClient.info(
            "BindingDevice AsiaHomePresenter" +
                " checkPermission BLE_PERMISSION_DISALLOWED pageState,isDeviceListEmpty ={},{}",
            discoveryViewPageState, DiscoveryManager.getInstance().isDeviceListEmpty
        )
        if (discoveryViewPageState != AsiaHomePageState.COUNTDOWN) {
            if (DiscoveryManager.getInstance().isDeviceListEmpty) {
                view.refreshDiscoveryListAdapter(ArrayList())
                setViewPageState(AsiaHomePageState.NONE)
                startCountdown()
            } else {
                view.refreshDiscoveryListAdapter(DiscoveryManager.getInstance().discoveryDeviceList)
                stopCountdown()
            }
        }
    }

    /**
     * 去权限申请界面或开启开关
     * 位置权限申请：弹窗---->系统权限弹窗申请-->设置页开启
     * 附近设备权限：设置页开启
     */
    override fun permissionHintClick() {
        // Acts on the state last recorded by checkPermission rather than re-checking the system. A
        // null state (after onStop, before the next check) or any unlisted state does nothing.
        when (permissionAndSwitchState) {
            PermissionAndSwitchState.LOCATION_PERMISSION_DISALLOWED -> {
                applyLocationPermission()
            }
            PermissionAndSwitchState.LOCATION_NOT_ENABLE -> view.showLocationEnabledDialog()
            PermissionAndSwitchState.BLE_PERMISSION_WIFI_BLE_NO_ENABLE,
            PermissionAndSwitchState.WIFI_NOT_ENABLE -> openWIFI(activity)
            PermissionAndSwitchState.BLE_PERMISSION_DISALLOWED_WIFI_NO_ENABLE,
            PermissionAndSwitchState.BLE_PERMISSION_DISALLOWED_BLE_NO_ENABLE,
            PermissionAndSwitchState.BLE_PERMISSION_DISALLOWED ->
                applyBluetoothPermissionForAndroid12()
            PermissionAndSwitchState.BLE_AND_WIFI_NOT_ENABLE,
            PermissionAndSwitchState.BLE_NOT_ENABLE -> openBLE(activity)
            else -> {}
        }
    }

    /**  跳转到绑定引导页  */
    override fun bindDevice(discoveryInfo: DiscoveryInfo) {
        //缓存型号，绑定类型,品类,方式
        val productInfo = initProductInfo(discoveryInfo)
        // A fresh BindingInfo replaces whatever the cache held, so fields left by an earlier scan
        // or category pick do not carry over into this discovery-driven bind.
        val bindingInfo = BindingInfo()
        bindingInfo.deviceFindTiming = DeviceFindTimingType.DISCOVER
        DeviceBindDataCache.getInstance().bindingInfo = bindingInfo
        // The analytics event is sent before the control-status branch, so every tap is recorded
        // whichever page follows.
        firebaseDiscoveryDeviceAnalyticsClick(
            getDeviceNameForFirebase(
                discoveryInfo.appTypeName,
                discoveryInfo.deviceId,
                activity
            ),
            discoveryInfo.appTypeName,
            discoveryInfo.model,
            productInfo.haiGeekConfigBindType
        )
        // Three routes by control status. NEAR_CONTROLLABLE goes straight to the near-bind guide.
        // The three CONTROLLABLE variants are quick-connect binds whose Wi-Fi need follows the
        // phone's Wi-Fi switch. Every other status is a radar bind that always goes through the
        // Wi-Fi input check.
        if (discoveryInfo.controlStatus == DeviceControlState.NEAR_CONTROLLABLE) {
            //附近绑定可直接绑定设备
            saveBindInfoEntranceType(BindingInfo.EntranceType.QC_BIND_RADAR)
            view.jumpNearBindGuidePage(discoveryInfo)
        } else if (discoveryInfo.controlStatus == DeviceControlState.CONTROLLABLE
            || discoveryInfo.controlStatus
            == DeviceControlState.CONTROLLABLE_AND_AUTHORIZED
            || discoveryInfo.controlStatus == DeviceControlState.CONTROLLABLE_NEW_FLOW
        ) {
            saveBindInfoEntranceType(BindingInfo.EntranceType.QC_BIND_RADAR)
            updateQCBindTypeWithBindingInfo(true)
            // With Wi-Fi on, the bind is flagged as needing Wi-Fi and may still skip the Wi-Fi
            // page through checkIgnoreWifiInput. With Wi-Fi off, it is flagged as not needing
            // Wi-Fi and jumps straight to the progress page.
            if (isWiFiOpened(activity)) {
                updateQCBindNeedWifiWithBindingInfo(true)
                checkIgnoreWifiInput()
            } else {
                updateQCBindNeedWifiWithBindingInfo(false)
                view.jumpBindProgressPage()
            }
        } else {
            // Any status not matched above, including unknown ones, is treated as a
            // non-quick-connect radar entry.
            saveBindInfoEntranceType(BindingInfo.EntranceType.RADAR)
            updateQCBindTypeWithBindingInfo(false)
            checkIgnoreWifiInput()
        }
    }

    /**  根据是否忽略wifi输入，跳转到绑定进度页或wifi连接页  */
    override fun checkIgnoreWifiInput() {
        // The first lambda goes to the progress page and the second to the Wi-Fi connect page;
        // checkIgnoreWifiPage decides which one runs.
        checkIgnoreWifiPage(
            activity,
            { view.jumpBindProgressPage() },
            { view.jumpWifiConnectPage() }
        )
    }

    /**
     * 点击返回
     * 没有发现设备时直接关闭页面，否则弹出去绑定弹窗
     */
    override fun pageBack() {
        // With an empty list the page closes at once. Otherwise the dialog gets the first
        // discovered device plus the total count, so the prompt can name one device and mention
        // the rest.
        if (DiscoveryManager.getInstance().isDeviceListEmpty) {
            view.pageFinish()
        } else {
            val discoveryInfo: DiscoveryInfo = DiscoveryManager.getInstance().discoveryDeviceList[0]
            view.showGoBindDialog(discoveryInfo, DiscoveryManager.getInstance().deviceListSize)
        }
    }

    /**
     * @description 是否还有可添加的发现设备
     * @return true 可添加， false 不可添加
     */
    override fun checkDiscoveryDeviceState(): Boolean {
        // Shows the "device quit config" toast and returns false once the list is empty, so
        // callers can abort a bind started from a stale entry.
        if (DiscoveryManager.getInstance().isDeviceListEmpty) {
            view.showToastHint(
                LanguageManager.getHintText(
                    "device_quit_config",
                    R.string.device_quit_config,
                    activity
                )
            )
            return false
        }
        return true
    }


    /**
     * @description 是否可以添加当前设备
     * @param discoveryInfo
     * @return true 可添加， false 不可添加
     */
    override fun checkDiscoveryDeviceStateByDeviceId(discoveryInfo: DiscoveryInfo): Boolean {
        // Looks the device up again by deviceId instead of trusting the passed object, which may
        // be a stale entry. A null lookup means the device has left and the bind is refused with a
        // toast.
        if (DiscoveryManager.getInstance().getDiscoveryByDeviceId(discoveryInfo.deviceId) == null) {
            view.showToastHint(
                LanguageManager.getHintText(
                    "device_quit_config",
                    R.string.device_quit_config,
                    activity
                )
            )
            return false
        }
        return true
    }


    /**  响应设备列表监听事件  */
    override fun onDiscoverChanged(addType: Int, discoveryId: String?) {
        // addType and discoveryId are only received, never used. Every add or remove triggers the
        // same full re-evaluation in update.
        loggerClient.info(
            "BindingDevice AsiaHomePresenter onDiscoverChanged deviceListSize={}",
            (DiscoveryManager.getInstance()).deviceListSize
        )
        // Each change re-queries permissions and switches before touching the list, so a device
        // arriving while a blocking state holds does not make the list reappear.
        update()
    }

    /**  通知更新发现设备列表  */
    private fun update() {
        // psState is read fresh from the helper here rather than taken from the cached
        // permissionAndSwitchState.
        val psState: PermissionAndSwitchState?
        psState = checkPermissionAndSwitchHelper?.judgeSwitchIsOpenAndCheckPermission()
        // The five blocking states are re-applied with isNeedCheck false, forcing the list to be
        // emptied again even when the state is unchanged.
        when (psState) {
            PermissionAndSwitchState.LOCATION_PERMISSION_DISALLOWED,
            PermissionAndSwitchState.LOCATION_NOT_ENABLE,
            PermissionAndSwitchState.BLE_PERMISSION_WIFI_BLE_NO_ENABLE,
            PermissionAndSwitchState.BLE_PERMISSION_DISALLOWED_WIFI_NO_ENABLE,
            PermissionAndSwitchState.BLE_AND_WIFI_NOT_ENABLE -> {
                loggerClient.info("BindingDevice AsiaHomePresenter update permission not allowed psState ={}", psState)
                checkPermission(psState, false)
            }
            else -> {
                if (DiscoveryManager.getInstance().isDeviceListEmpty) {
                    // With an empty list, the current state decides whether the countdown
                    // restarts, as in updatePageState or the ALL_ENABLE branch. This path also
                    // records the state.
                    checkPermission(psState!!, false)
                    loggerClient.info(
                        "BindingDevice AsiaHomePresenter update DeviceListEmpty psState ={}", psState
                    )
                } else {
                    // A non-empty list is shown directly: the countdown stops and the hint is
                    // cleared. This path does not update permissionAndSwitchState, so the next
                    // helper callback with the same state is still filtered out.
                    view.refreshDiscoveryListAdapter(DiscoveryManager.getInstance().discoveryDeviceList)
                    stopCountdown()
                    view.updateBindHomePermissionHint(null,false)
                }
            }
        }
        loggerClient.info(
            "BindingDevice AsiaHomePresenter update deviceListSize ={}",
            (DiscoveryManager.getInstance()).deviceListSize
        )
    }


    /* 生命周期*/
    override fun start() {
        // The permission/switch dialog opens whenever anything is missing. checkDialogNeedDismiss
        // later closes it once the receivers report that every requirement is met.
        if (checkPermissionAndSwitchHelper?.judgeSwitchIsOpenAndCheckPermission() != PermissionAndSwitchState.ALL_PERMISSION_AND_SWITCH_ENABLE) {
            view.showPermissionAndSwitchDialog() //权限或开关未全部开启，弹窗
        }
        view.initAdapterManager()

        //刷新数据
        refreshAppTypeData()
        //动态注册wifi状态广播监听
        WifiConnectReceiver.register(activity)
    }

    /**
     * Stops the countdown and polling, and resets both the recorded permission state and the page
     * state to null. The first helper callback after onStart then never matches the stored state,
     * so the page is rebuilt and the search can restart.
     */
    override fun onStop() {
        stopCountdown()
        checkPermissionAndSwitchHelper?.stopCheckPermissionAndSwitch()
        // Without this reset, the isNeedCheck filter would swallow an unchanged state after
        // returning to the screen, leaving the list and countdown stopped.
        permissionAndSwitchState = null
        setViewPageState(null)
        unRegisterBluetoothReceiver()
        unRegisterGpsReceiver()
        WifiConnectReceiver.unregister(activity)
        WifiConnectReceiver.setWifiSwitchStateListener(null)
    }

    /**
     * Mirror of onStop. Polling resumes and the three switch receivers are registered, so the
     * dialog's switch rows follow system changes while the screen is visible.
     */
    override fun onStart() {
        checkPermissionAndSwitchHelper?.startCheckPermissionAndSwitch()
        registerBluetoothReceiver()
        registerGpsReceiver()
        WifiConnectReceiver.register(activity)
        WifiConnectReceiver.setWifiSwitchStateListener(this)
    }

    /**
     * Undoes what outlives onStop: the category request and the discovery listener added in init.
     */
    override fun onDestroy() {
        categoryDisposable?.dispose()
        WifiConnectReceiver.unregister(activity)
        DiscoveryManager.removeOnDiscoverListener(this)
    }

    /**  得到 登录信息 包装类  */
    private fun getUserObservable(): Observable<UserInfo> {
        return Observable.create { emitter ->
            currentUserClient.getCurrentUser(object : BindUserInfoCallback {
                override fun callback(userInfo: UserInfo) {
                    if (userInfo.token.isNullOrEmpty()) {
                        emitter.onError(NullPointerException("token is null"))
                        return
                    }
                    if (userInfo.userId.isNullOrEmpty()) {
                        emitter.onError(NullPointerException("userId is null"))
                        return
                    }
                    emitter.onNext(userInfo)
                    emitter.onComplete()
                }
            })
        }
    }

    /**  刷新品类数据  */
    override fun refreshAppTypeData() {
        //显示对话框
        view.showDialog()
        // Only the latest category request may deliver, so an older in-flight one cannot overwrite
        // newer menu data.
        categoryDisposable?.dispose()
        // just("") is only a trigger. subscribeOn and observeOn io run the use case off the main
        // thread, and the second observeOn delivers both success and error on the main thread.
        // Both paths dismiss the loading dialog.
        categoryDisposable = Observable.just("")
            //请求失败 会进,失败分支 onError
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                GetCategoryList().executeUseCase()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ menuData ->
                //关闭对话框
                view.dismissDialog()
                //显示刷新成功界面
                view.showRequestDataSuccessView()
                view.refreshCategroyAdapter(menuData)
            }, { throwable ->
                loggerClient.info("BindingDevice AsiaHomePresenter refreshAppTypeData error={}", throwable.message)
                //关闭对话框
                view.dismissDialog()
                //显示网络异常界面
                view.showNetworkErrorView()
            })
    }

    /**
     * 申请位置权限
     */
    private fun applyLocationPermission() {
        // Requests fine and coarse location through the location dialog type. The second and
        // fourth callbacks log Cancel and "Go setting" clicks with this prompt's title and text,
        // and the fourth also opens the app's permission page.
        CustomPermissionTool(
            activity,
            DialogType.REQUEST_LOCATION_PERMISSION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
            .applyPermissions(
                {
                    // This continuation re-checks the fine-location grant itself, so it has no
                    // effect if the permission is still missing when it runs.
                    applyOpenLocation()
                },
                {
                    fireAnalyticsPopClick(
                        locationPermissionPopTitle,
                        locationPermissionPopText,
                        "Cancel"
                    )
                },
                {
                    true
                },
                {
                    fireAnalyticsPopClick(
                        locationPermissionPopTitle,
                        locationPermissionPopText,
                        "Go setting"
                    )
                    //跳转至权限页
                    view.jumpApplyPermissionsPage()
                }
            )
    }

    /**
     * 申请开启位置开关
     */
    private fun applyOpenLocation() {
        //开启位置权限才需要校验开关
        if (!CustomPermissionTool.isGranted(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            // The location switch matters only once fine location is granted; without it, the
            // caller's permission flow comes first.
            return
        }
        // Only opens the enable dialog when the location service is off; it does nothing when the
        // service is on.
        if (!isLocationServiceEnable()) {
            view.showLocationEnabledDialog()
        }
    }

    /**
     * 判断定位服务是否开启
     */
    private fun isLocationServiceEnable(): Boolean {
        // Reads the system LOCATION_MODE setting; any mode other than LOCATION_MODE_OFF counts as
        // enabled.
        return try {
            val locationMode =
                Settings.Secure.getInt(activity.contentResolver, Settings.Secure.LOCATION_MODE)
            locationMode != Settings.Secure.LOCATION_MODE_OFF
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            // A missing setting is treated as location off, so the dialog path is chosen rather
            // than assuming location is available.
            false
        }
    }

    /**
     * api31（android12）需要申请附近设备权限（蓝牙扫描、连接权限）
     */
    private fun applyBluetoothPermissionForAndroid12() {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from API 31 (S). The first callback
        // turns Bluetooth on after the request, and the others log the prompt clicks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            CustomPermissionTool(
                activity,
                DialogType.REQUEST_BLUETOOTH_PERMISSION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
                .applyPermissions(
                    {
                        openBLE(activity)
                    },
                    {
                        fireAnalyticsPopClick(
                            blePermissionPopTitle,
                            blePermissionPopText,
                            "Cancel"
                        )
                    },
                    { true },
                    {
                        fireAnalyticsPopClick(
                            blePermissionPopTitle,
                            blePermissionPopText,
                            "Go setting"
                        )
                        //跳转至权限页
                        view.jumpApplyPermissionsPage()
                    })
        } else {
            // Below API 31 there is no runtime nearby-devices permission to ask for, so the
            // Bluetooth switch is requested directly.
            openBLE(activity)
        }
    }

    /**
     * 打点-选择品类结束并完成绑定-决定进入哪个页面
     * @param refererUrl 来源页面
     * @param gotoUrl 跳转页面
     */
    override fun logicPointSelectModelEnd(refererUrl: String, gotoUrl: String) {
        LogicPoint.analyticsPointSelectModelEnd(refererUrl, gotoUrl)
    }

    /**
     * 打点-设置wifi结束
     * @param refererUrl 来源页面
     * @param gotoUrl 跳转页面
     */
    override fun logicPointSetWifiEnd(refererUrl: String, gotoUrl: String) {
        // Includes the phone's current Wi-Fi SSID, read at the moment the event fires.
        LogicPoint.analyticsPointSetWifiFinish(
            activity, refererUrl, gotoUrl,
            WifiHelper.getSsid(activity)
        )
    }

    override fun logicPointDeviceConfigEnd(refererUrl: String, gotoUrl: String) {
        LogicPoint.analyticsPointJumpBindProgressPage(refererUrl, gotoUrl)
    }

    /**
     * "amount" is the size of the discovery list at page appearance, sent as a string.
     * "permission" comes from the trace tool's own permission summary.
     */
    override fun firebaseAnalyticsPageAppear() {
        val map = HashMap<String, Any>()
        map["category"] = category
        map["amount"] = DiscoveryManager.getInstance().discoveryDeviceList.size.toString()
        map["permission"] = FireBaseTraceTool.getPermissionData(activity)
        FireBaseTraceTool.trace("DeviceBind_View", map)
    }

    /**
     * 点击扫码
     */
    override fun fireAnalyticsClickQrscan() {
        // Every button event goes through fireAnalytics. Only the label, content type, action and
        // title vary, while category and timestamp are filled in there.
        fireAnalytics("Scan", null, "scan", null)
    }

    override fun firebaseAnalyticsSmallCategoryClick(
        clickItemName: String?,
        largeCategoryName: String?
    ) {
        //点击方式添加设备
        val bindingInfo = BindingInfo()
        // Besides logging, a small-category tap replaces the cached BindingInfo with a
        // manual-choose entrance, so the bind flow that follows starts from that entrance type.
        bindingInfo.entranceType = BindingInfo.EntranceType.MANUALCHOOSE
        DeviceBindDataCache.getInstance().bindingInfo = bindingInfo
        // The item name is sent as both label and content type, and the large category goes into
        // content_title.
        fireAnalytics(clickItemName, clickItemName, "device", largeCategoryName)
    }

    override fun firebaseAnalyticsLargeCategoryClick(
        clickItemName: String?,
        largeCategoryName: String?
    ) {
        fireAnalytics(clickItemName, null, "device", largeCategoryName)
    }

    /**
     * 点击搜索
     */
    override fun fireAnalyticsClickSearch() {
        fireAnalytics("Search", null, "search", null)
    }

    /**
     * 点击关闭
     */
    override fun fireAnalyticsClickBack() {
        fireAnalytics("close", null, "close", null)
    }

    /**
     * Prefixes the shared page category; the permission prompts above report their Cancel and "Go
     * setting" clicks through here.
     */
    override fun fireAnalyticsPopClick(contentTitle: String, contentText: String?, label: String) {
        FireBaseTraceTool.fireAnalyticsPopClick(category, contentTitle, contentText, label)
    }

    /**
     * Null arguments are omitted from the map rather than sent as null values. action and
     * operate_time are always present. Example: ("Scan", null, "scan", null) yields category,
     * label, action and operate_time only.
     */
    private fun fireAnalytics(label: String?, contentType: String?, action: String,contentTitle:String?) {
        val map = HashMap<String, Any>()
        map["category"] = category
        if (label != null) {
            map["label"] = label
        }

        if (contentType != null) {
            map["content_type"] = contentType
        }

        if (contentTitle != null) {
            map["content_title"] = contentTitle
        }

        map["action"] = action
        map["operate_time"] = timestampToDate(System.currentTimeMillis())
        FireBaseTraceTool.trace("DeviceBind_Click", map)
    }

    /**
     * Sent for every discovered-device tap from bindDevice, under the same event name as the
     * button clicks. The nearby action and optional model and bind type keys set it apart.
     */
    override fun firebaseDiscoveryDeviceAnalyticsClick(
        label: String?,
        contentType: String?,
        model: String?,
        bindType: String?
    ) {
        val map = HashMap<String, Any>()
        map["category"] = category
        if (label != null) {
            map["label"] = label
        }
        if (contentType != null) {
            map["content_type"] = contentType
        }

        // nearby_clicked   的action参数统一传值为nearby
        map["action"] = "nearby"

        if (model != null) {
            map["model"] = model
        }

        if (bindType != null) {
            map["bindtype"] = bindType
        }
        map["operate_time"] = timestampToDate(System.currentTimeMillis())
        FireBaseTraceTool.trace("DeviceBind_Click", map)
    }

    /**更新 权限/开关按钮的提示信息*/
    override fun updatePermissionAndSwitchBtnHint() {
        //检查位置权限（必须）
        view.updateLocationPermissionView(checkLocationPermission(activity))
        //检查 附近设备权限  12及以上 需要 附近权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //检查 附近权限
            view.updateNearByDevicePermissionView(
                checkBluetoothPermission(activity),
                true,
                LanguageManager.getHintText(
                    "bind_location_and_ble_permission_hint",
                    R.string.bind_location_and_ble_permission_hint,
                    activity
                )
            )
        } else {
            //检查 位置权限
            view.updateNearByDevicePermissionView(
                checkBluetoothPermission(activity),
                false,
                LanguageManager.getHintText(
                    "bind_location_permission_hint",
                    R.string.bind_location_permission_hint,
                    activity
                )
            )
        }
        //检查 位置开关（必须）
        view.updateOpenLocationView(checkOpenLocation(activity))
        //检查 蓝牙开关
        view.updateOpenBleSwitchView(isOpenBle())
        //检查 wifi 开关
        view.updateOpenWifiSwitchView(isWiFiOpened(activity))
    }

    /**  动态注册 gps开关状态广播监听  */
    private fun registerGpsReceiver() {
        // Two guards keep registration single: the receiver reference and the atomic flag. The
        // flag is set before registerReceiver, so a second call arriving meanwhile also skips.
        if (gpsStatusReceiver == null && !isGpsReceiverRegistered.get()) {
            isGpsReceiverRegistered.set(true)
            val filter = IntentFilter()
            filter.addAction(GpsStatusReceiver.GPS_RECEIVER_ACTION)
            // The broadcast's state argument is ignored; the location row is re-read with
            // checkOpenLocation, and the dialog may close if that was the last missing
            // requirement.
            gpsStatusReceiver = GpsStatusReceiver { state ->
                view.updateOpenLocationView(checkOpenLocation(activity))
                checkDialogNeedDismiss()
            }
            activity.registerReceiver(gpsStatusReceiver, filter)
        }
    }

    /**  反注册 gps开关状态广播监听  */
    private fun unRegisterGpsReceiver() {
        // Unregisters only when both guards show a live registration, so calling onStop twice does
        // not hit unregisterReceiver with an unregistered receiver.
        if (gpsStatusReceiver != null && isGpsReceiverRegistered.get()) {
            activity.unregisterReceiver(gpsStatusReceiver)
            isGpsReceiverRegistered.set(false)
            gpsStatusReceiver = null
        }
    }

    /**  动态注册 蓝牙开关状态广播监听  */
    private fun registerBluetoothReceiver() {
        // Listens to the system Bluetooth ACTION_STATE_CHANGED broadcast. On each change the
        // Bluetooth row is re-read from isOpenBle and the dialog dismissal is re-checked.
        if (bluetoothBroadcastReceiver == null && !isBluetoothReceiverRegistered.get()) {
            isBluetoothReceiverRegistered.set(true)
            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            bluetoothBroadcastReceiver = BluetoothBroadcastReceiver()
            bluetoothBroadcastReceiver?.bleChangeListener = object : BleChangeListener {
                override fun bleStateChange() {
                    view.updateOpenBleSwitchView(isOpenBle())
                    checkDialogNeedDismiss()
                }
            }
            activity.registerReceiver(bluetoothBroadcastReceiver, filter)
        }
    }


    /**  反注册 蓝牙开关状态广播监听  */
    private fun unRegisterBluetoothReceiver() {
        // Same paired teardown as the GPS receiver: unregister, clear the flag, then drop the
        // reference so the next onStart registers a new one.
        if (bluetoothBroadcastReceiver != null && isBluetoothReceiverRegistered.get()) {
            activity.unregisterReceiver(bluetoothBroadcastReceiver)
            isBluetoothReceiverRegistered.set(false)
            bluetoothBroadcastReceiver = null
        }
    }

    /**
     * 点击申请位置权限
     * 首次申请发起系统权限请求，之后直接跳转设置页开启权限
     */
    override fun dialogApplyLocationPermission() {
        // Does nothing once location is granted.
        if (checkLocationPermission(activity)) {
            return
        }
        val bindPreference = BindPreference.getInstance()
        //第一次申请 之后再次申请 直接跳至权限设置页面
        if (bindPreference.getBoolean(locationPermission)) {
            // From the second click onward the app's system permission page opens instead of the
            // runtime prompt.
            intentPermissionsPage(activity)
            return
        }
        // The flag is stored before the request is made, so even a dismissed first prompt sends
        // the next click to the settings page.
        bindPreference.putBoolean(locationPermission, true)
        //发起请求
        CustomPermissionTool(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
            .applyPermissions({}, {}, { false }, {})
    }

    /**
     * 点击申请附近设备权限
     * 未授权时跳转到权限设置页
     */
    override fun applyNearByDevicePermission() {
        // Only opens the settings page when the nearby-devices permission is missing; no runtime
        // request is made from here.
        if (checkBluetoothPermission(activity)) return
        intentPermissionsPage(activity)
    }

    /**wifi开关状态变化*/
    override fun onWifiStatusChanged() {
        // Called by WifiConnectReceiver while this presenter is its listener, which holds only
        // between onStart and onStop.
        view.updateOpenWifiSwitchView(isWiFiOpened(activity))
        checkDialogNeedDismiss()
    }

    /**关闭弹窗*/
    override fun checkDialogNeedDismiss() {
        // The dialog closes only when location permission, Wi-Fi, the location switch and
        // Bluetooth are all on, plus the nearby-devices permission on API 31 and above. If any one
        // is missing, the dialog stays.
        if (checkLocationPermission(activity) && isWiFiOpened(activity)) {
            if (checkOpenLocation(activity) && isOpenBle()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (checkBluetoothPermission(activity)) {
                        view.dismissPermissionDialog()
                    }
                } else {
                    view.dismissPermissionDialog()
                }
            }
        }
    }

    /**
     * Returns at once if Bluetooth is already on. Below API 31 it opens directly. On 31 and above,
     * opening requires the nearby-devices permission; without it, a toast is shown only when
     * isShowHint is true, and nothing else happens.
     */
    override fun requestOpenBleSwitch(isShowHint: Boolean) {
        if (isOpenBle()) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            openBLE(activity)
        } else {
            //有附近设备权限才能跳转系统打开开关，如果没有需要引导去权限设置页
            if (checkBluetoothPermission(activity)) {
                openBLE(activity)
            } else {
                if (isShowHint) {
                    view.showToastHint(
                        LanguageManager.getHintText(
                            "open_nearby_devices_permission_hint",
                            R.string.open_nearby_devices_permission_hint,
                            activity
                        )
                    )
                }
            }
        }
    }

    /**跳转打开wifi*/
    override fun requestOpenWifiSwitch() {
        // Only asks to turn Wi-Fi on when it is off.
        if (isWiFiOpened(activity)) return
        openWIFI(activity)
    }

    /**跳转打开location*/
    override fun requestOpenLocationSwitch() {
        // Only opens the location switch when location is off.
        if (checkOpenLocation(activity)) return
        openLocationSwitch(activity)
    }

    /**
     * 加密Base64转String
     * @param encodeStr
     * @return
     */
    private fun decodeFromBase64(encodeStr: String): String {
        // Decodes the URL-safe Base64 alphabet without line wrapping and reads the bytes as UTF-8.
        // Malformed input throws IllegalArgumentException, which analysisScanResult catches.
        return Base64.decode(encodeStr, Base64.URL_SAFE or Base64.NO_WRAP)
            .toString(Charsets.UTF_8)
    }


    /**解析扫码结果*/
    override fun analysisScanResult(oidData: String):Boolean {
        //解析数据
        var isValidData = false
        // Any failure along the chain is caught and logged, and the method returns false. That
        // covers bad Base64, text that is not JSON, a non-object root or a non-object "data"
        // field.
        try {
            val jsonData: String = decodeFromBase64(oidData)
            loggerClient.info("BindingDevice.QCOnlyConfigWifiLauncher analysisData jsonData ={}", jsonData)
            // The decoded payload must be a JSON object; a JSON array or primitive throws here and
            // lands in the catch.
            val jsonObject: JsonObject = JsonParser.parseString(jsonData).asJsonObject
            loggerClient.info(
                "BindingDevice.QCOnlyConfigWifiLauncher analysisData has(\"data\") ={}",
                jsonObject.has("data")
            )

            // A valid object without "data" is not an error; it simply returns false and leaves
            // the cache untouched.
            if (jsonObject.has("data")) {
                val dataJsonObject: JsonObject = jsonObject.getAsJsonObject("data")
                val productInfoResponse: ProductInfoResponse.Data? =
                    Gson().fromJson(dataJsonObject, ProductInfoResponse.Data::class.java)
                loggerClient.info(
                    "BindingDevice.QCOnlyConfigWifiLauncher analysisData " +
                        "productInfoResponse ={}", productInfoResponse
                )
                // The parsed product data becomes the cached product info, and a new BindingInfo
                // marked as a scan-code entrance replaces the previous one. Both writes happen
                // only on this success path.
                val caseInfo = convertDataToCaseInfo(productInfoResponse)
                DeviceBindDataCache.getInstance().productInfo = caseInfo
                val bindingInfo = BindingInfo()
                bindingInfo.entranceType = BindingInfo.EntranceType.SCANQRCODE
                DeviceBindDataCache.getInstance().bindingInfo = bindingInfo
                isValidData = true
            }
        } catch (ex: Exception) {
            loggerClient.info("BindingDevice.QCOnlyConfigWifiLauncher analysisData exception ={}", ex)
        }
        // True only when the "data" branch finished without throwing; callers use it to decide
        // whether to continue the scan bind.
        return isValidData
    }

    /**
     * Tick thresholds count timer periods. At 1000 ms each, 5 ticks is about 5 s and 15 ticks
     * about 15 s.
     */
    companion object {
        //计时器间隔为1000 ms
        const val PROGRESS_PERIOD_1000_MS: Long = 1000
        /**
         * Compared with == on every tick, so each threshold fires once per countdown.
         */
        var PROGRESS_5_S = 5
        var PROGRESS_15_S = 15
    }
}
