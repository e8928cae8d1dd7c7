/*
 * Works out which switch or permission the Wi-Fi connect flow still lacks and returns it as one
 * PermissionAndSwitchState. Priority is the Wi-Fi switch first, then location permission, then the
 * location switch. The callback goes straight to the CheckPermissionAndSwitchUtil base, and this
 * override only supplies how the state is computed.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifi

import android.content.Context
import com.galdarix.uhome.uplus.bind.util.CheckPermissionAndSwitchUtil
import com.galdarix.uhome.uplus.bind.util.CheckPermissionAndSwitchUtil.PermissionAndSwitchState
import com.galdarix.uhome.uplus.bind.util.checkLocationPermission
import com.galdarix.uhome.uplus.bind.util.checkOpenLocation
import com.galdarix.uhome.uplus.bind.util.isWiFiOpened

/**
 * 权限、开关判断
 */
class WifiConnectSwitchPermissionHelper(
    private val ctx: Context,
    callback:(PermissionAndSwitchState)->Unit
): CheckPermissionAndSwitchUtil(ctx,callback) {


    /**
     * 判断“开关、定位权限”开启状态，判断顺序：
     * WiFi开关开启
     * APP是否拥有定位权限
     * “定位”开关是否开启
     */
    override fun judgeSwitchIsOpenAndCheckPermission(): PermissionAndSwitchState {

        //check权限
        val hasLocationPermission =  checkLocationPermission(ctx)
        // All three checks run before any return, so location is queried even when Wi-Fi is off.
        val hasLocationEnable = checkOpenLocation(ctx)
        val wifiIsOpened = isWiFiOpened(ctx)
        if (!wifiIsOpened) {
            return PermissionAndSwitchState.WIFI_NOT_ENABLE
        }
        // Example: with Wi-Fi on, permission denied and location off, the result is
        // LOCATION_PERMISSION_DISALLOWED, not LOCATION_NOT_ENABLE.
        if (!hasLocationPermission) {
            return PermissionAndSwitchState.LOCATION_PERMISSION_DISALLOWED
        }
        if (!hasLocationEnable) {
            return PermissionAndSwitchState.LOCATION_NOT_ENABLE
        }
        return PermissionAndSwitchState.ALL_PERMISSION_AND_SWITCH_ENABLE
    }
}
