/*
 * Polls permission and switch state once per second and hands each result to the callback.
 * startCheckPermissionAndSwitch starts an RxJava interval whose first tick fires at once (DELAY 0)
 * and then every PERIOD (1000 ms), unless one is already running. Each tick is observed on the
 * Android main thread, where judgeSwitchIsOpenAndCheckPermission computes a
 * PermissionAndSwitchState that goes to the callback. stopCheckPermissionAndSwitch disposes the
 * subscription and clears the only shared state, the disposable field, so a later start can
 * subscribe again.
 */
package com.galdarix.uhome.uplus.bind.util

import android.content.Context
import android.os.Build
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

open class CheckPermissionAndSwitchUtil(
    private val context: Context,
    private val callback: (PermissionAndSwitchState) -> Unit
) {

    /**
     * Non-null while a poll subscription exists; start reads it as a "running" flag and stop
     * resets it.
     */
    private var disposable: Disposable? = null

    companion object {
        /**
         * Zero initial delay means the callback gets a first state right after start, not one
         * PERIOD later.
         */
        const val DELAY: Long = 0
        const val PERIOD: Long = 1000
    }

    /**
     * 开启检测权限和开关
     */
    fun startCheckPermissionAndSwitch() {
        // Prevents a second interval when start is called twice; the existing timer keeps running.
        if (disposable != null) return
        startTiming()
    }

    /**
     * 停止检测权限和开关
     */
    fun stopCheckPermissionAndSwitch() {
        disposable?.dispose()
        // Clearing the field is what lets the guard in startCheckPermissionAndSwitch subscribe
        // again.
        disposable = null
    }

    /**
     * 开始定时
     */
    private fun startTiming() {
        // The emitted tick count is ignored; each tick runs the full check inside the subscribe
        // lambda, after observeOn, so the checks and the callback run on the main thread.
        disposable = Observable.interval(DELAY, PERIOD, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.invoke(judgeSwitchIsOpenAndCheckPermission()) }, {})
    }

    /**
     * 判断所有的开关是否打开 并且检测定位权限和蓝牙权限
     * */
    open fun judgeSwitchIsOpenAndCheckPermission(): PermissionAndSwitchState {
        // All five checks run on every call before any branch, so each tick queries everything
        // even when the first check already decides the result.
        val isOpenLocation = checkLocationPermission(context)
        val isLocationEnable = checkOpenLocation(context)
        val isBluetoothPermission = checkBluetoothPermission(context)
        val isWifiOpen = isWiFiOpened(context)
        val isBluetoothOpen = isOpenBle()
        // From API 31 (S) the Bluetooth permission joins the decision. Example: location allowed
        // and enabled, Bluetooth permission denied, Wi-Fi off, BLE on gives
        // BLE_PERMISSION_DISALLOWED_WIFI_NO_ENABLE. Below 31 the same inputs give WIFI_NOT_ENABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!isOpenLocation) return PermissionAndSwitchState.LOCATION_PERMISSION_DISALLOWED
            if (!isLocationEnable) return PermissionAndSwitchState.LOCATION_NOT_ENABLE
            // A missing Bluetooth permission returns here with the switch states folded into one
            // value, so the switch-only checks below are never reached in that case.
            if (!isBluetoothPermission) {
                return when {
                    !isWifiOpen && !isBluetoothOpen -> PermissionAndSwitchState.BLE_PERMISSION_WIFI_BLE_NO_ENABLE
                    !isWifiOpen -> PermissionAndSwitchState.BLE_PERMISSION_DISALLOWED_WIFI_NO_ENABLE
                    !isBluetoothOpen -> PermissionAndSwitchState.BLE_PERMISSION_DISALLOWED_BLE_NO_ENABLE
                    else -> PermissionAndSwitchState.BLE_PERMISSION_DISALLOWED
                }
            }
            // The combined "both off" case is tested before the single cases; otherwise it would
            // be reported as BLE_NOT_ENABLE.
            if (!isWifiOpen && !isBluetoothOpen) return PermissionAndSwitchState.BLE_AND_WIFI_NOT_ENABLE
            if (!isBluetoothOpen) return PermissionAndSwitchState.BLE_NOT_ENABLE
            if (!isWifiOpen) return PermissionAndSwitchState.WIFI_NOT_ENABLE
        } else {
            // Below API 31, isBluetoothPermission is computed but not consulted.
            if (!isOpenLocation) return PermissionAndSwitchState.LOCATION_PERMISSION_DISALLOWED
            if (!isLocationEnable) return PermissionAndSwitchState.LOCATION_NOT_ENABLE
            if (!isWifiOpen && !isBluetoothOpen) return PermissionAndSwitchState.BLE_AND_WIFI_NOT_ENABLE
            if (!isBluetoothOpen) return PermissionAndSwitchState.BLE_NOT_ENABLE
            if (!isWifiOpen) return PermissionAndSwitchState.WIFI_NOT_ENABLE
        }
        // Reached only when every condition checked for this API level passes.
        return PermissionAndSwitchState.ALL_PERMISSION_AND_SWITCH_ENABLE
    }


    /**
     * 检测权限和开关的状态
     *
     * NONE: 默认初始化值
     *
     * ALL_PERMISSION_AND_SWITCH_ENABLE: 所有权限和开关都已开启
     *
     * LOCATION_PERMISSION_DISALLOWED: 定位权限未开启
     *
     * LOCATION_NOT_ENABLE: 定位开关未开启
     *
     * BLE_PERMISSION_WIFI_BLE_NO_ENABLE: 蓝牙权限未开启(仅 Android 12 及以上)，WiFi 和 BLE 开关未打开
     *
     * BLE_PERMISSION_DISALLOWED_WIFI_NO_ENABLE: 蓝牙权限未开启(仅 Android 12 及以上)，WIFI 开关未打开
     *
     * BLE_PERMISSION_DISALLOWED_BLE_NO_ENABLE: 蓝牙权限未开启(仅 Android 12 及以上)，BLE 开关未打开
     *
     * BLE_PERMISSION_DISALLOWED: 蓝牙权限未开启(仅 Android 12 及以上)
     *
     * BLE_NOT_ENABLE: BLE 开关未打开
     *
     * WIFI_NOT_ENABLE: WiFi 开关未打开
     *
     * BLE_AND_WIFI_NOT_ENABLE: WiFi 和 BLE 开关未打开
     * */
    enum class PermissionAndSwitchState {
        /**
         * Never returned by judgeSwitchIsOpenAndCheckPermission; it is only available as an
         * initial value for holders of the state.
         */
        NONE,
        ALL_PERMISSION_AND_SWITCH_ENABLE,
        LOCATION_PERMISSION_DISALLOWED,
        LOCATION_NOT_ENABLE,
        BLE_PERMISSION_WIFI_BLE_NO_ENABLE,
        BLE_PERMISSION_DISALLOWED_WIFI_NO_ENABLE,
        BLE_PERMISSION_DISALLOWED_BLE_NO_ENABLE,
        BLE_PERMISSION_DISALLOWED,
        BLE_NOT_ENABLE,
        WIFI_NOT_ENABLE,
        BLE_AND_WIFI_NOT_ENABLE
    }
}
