/*
 * Helpers for the binding flow that check or request the capabilities it needs: location
 * permission and the location switch, Bluetooth permission and state, and Wi-Fi state. A further
 * helper checks the app's stored language. The Bluetooth and Wi-Fi open helpers run on a new named
 * thread and pick their method by SDK level. They log failures instead of throwing and return
 * nothing, so callers must check the state again afterwards.
 */
package com.galdarix.uhome.uplus.bind.util

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.storage.UpStorageInjection

//蓝牙请求码
const val BLE_REQUEST_CODE = 0

//检查位置权限
fun checkLocationPermission(context: Context): Boolean {
    // Both fine and coarse location must be granted, and either one missing returns false.
    val isAllFineGranted =
        CustomPermissionTool.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
    val isAllCoarseGranted =
        CustomPermissionTool.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
    return isAllFineGranted && isAllCoarseGranted
}

/**
 * 检查位置开关
 */
fun checkOpenLocation(context: Context): Boolean {
    try {
        val locationMode = Settings.Secure.getInt(
            context.contentResolver,
            Settings.Secure.LOCATION_MODE
        )
        // Any mode other than off counts as on, and a setting that cannot be read returns false.
        return locationMode != Settings.Secure.LOCATION_MODE_OFF
    } catch (e: Settings.SettingNotFoundException) {
        e.printStackTrace()
    }
    return false
}

/**
 * 引导打开位置开关
 */
fun openLocationSwitch(activity: Activity) {
    val settingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    activity.startActivity(settingsIntent)
}

//检查蓝牙权限
fun checkBluetoothPermission(context: Context): Boolean {
    //检查权限
    val isAllBleGranted = CustomPermissionTool.isGranted(
        context,
        Manifest.permission.BLUETOOTH_SCAN
    )
    // Both the scan and connect permissions must be granted for a true result.
    val isAllBleConnectGranted = CustomPermissionTool.isGranted(
        context,
        Manifest.permission.BLUETOOTH_CONNECT
    )
    return isAllBleGranted && isAllBleConnectGranted
}

fun isOpenBle() = BluetoothAdapter.getDefaultAdapter().isEnabled

/**
 * 打开 BLE
 */
fun openBLE(context: Activity) {
    Thread({
        // On API 33 and above, the user sees the system enable dialog, whose answer comes back to
        // the activity's onActivityResult with BLE_REQUEST_CODE. Below 33, the adapter is enabled
        // directly.
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                //方式一：跳转系统设置页面打开蓝牙
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
                    context.startActivityForResult(
                        Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE
                        ), BLE_REQUEST_CODE
                    )
                }
            } catch (re: RuntimeException) {
                loggerClient.debug("BindingDevice openBLE is fail, exception : ${re.message}")
            }
        } else {
            //这种方式会在Android13以后的系统中抛出异常，上一种方式才是Google推荐的开启蓝牙方案
            try {
                //方式二：直接开启蓝牙
                val btAdapter = BluetoothAdapter.getDefaultAdapter()
                if (!btAdapter.isEnabled) {
                    btAdapter.enable()
                }
            } catch (re: RuntimeException) {
                loggerClient.debug("BindingDevice openBLE is fail, exception : ${re.message}")
            }
        }
    }, "binding_OpenBle").start()
}

/**
 * 是否打开wifi
 */
fun isWiFiOpened(ctx: Context): Boolean {
    val wifiManager =
        ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    return wifiManager.isWifiEnabled
}

/**
 * 打开 WIFI
 */
fun openWIFI(context: Context) {
    Thread({
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wifiManager.isWifiEnabled) {
            // From API 29, the Wi-Fi settings panel opens without waiting for a result, and the
            // full Wi-Fi settings screen opens if the panel fails to start. At 28 and below,
            // setWifiEnabled(true) is called directly.
            if (Build.VERSION.SDK_INT > 28) {//高于28直接跳转 不管结果
                try {
                    ActivityCompat.startActivity(context, Intent(Settings.Panel.ACTION_WIFI), null)
                } catch (e: Exception) {
                    loggerClient.debug("BindingDevice  jump WIFI setting panel exception=${e.message}")
                    e.printStackTrace()
                    ActivityCompat.startActivity(context, Intent(Settings.ACTION_WIFI_SETTINGS), null)
                }
            } else {//不高于28 直接打开WiFi
                try {
                    wifiManager.setWifiEnabled(true)
                } catch (se: SecurityException) {
                    loggerClient.debug("BindingDevice BindPresenter open wifi fail")
                }
            }
        }
    }, "binding_OpenWifi").start()
}

/**
 * Returns the stored language code, or an empty string when none has been saved.
 */
fun getAppCurrentLan() = UpStorageInjection.storage.getStringValue("app_current_lan_key", "")

/**
 * 语言是否为乌尔都语或阿拉伯语
 */
fun isLayoutDirectionRTL(): Boolean {
    val currentLanguage = getAppCurrentLan()
    // The match is exact, so only "ur" or "ar" count, and a regional form such as "ar-EG" returns
    // false.
    return currentLanguage == "ur" || currentLanguage == "ar"
}
