package com.galdarix.uhome.uplus.bind.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.provider.Settings
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo

/**
 * The app's language as stored by the language settings, "" when none is stored.
 */
val appCurrentLan: String?
    get() = getAppCurrentLan()

/**
 * Opens the system page of this app's permissions, where a permission denied for good can still
 * be granted.
 */
fun intentPermissionsPage(activity: Activity) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.data = Uri.fromParts("package", activity.packageName, null)
    try {
        activity.startActivity(intent)
    } catch (e: Exception) {
        loggerClient.debug("BindingDevice intentPermissionsPage fail, exception : ${e.message}")
    }
}

/**
 * Opens the system Wi-Fi settings, where the phone joins the device's hotspot or the home Wi-Fi.
 */
fun jumpToSystemWifiPage(context: Context) {
    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        context.startActivity(intent)
    } catch (e: Exception) {
        loggerClient.debug("BindingDevice jumpToSystemWifiPage fail, exception : ${e.message}")
    }
}

/**
 * Keeps a guide page in portrait, the orientation its pictures are made for.
 */
fun configStandardScreen(activity: Activity) {
    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}

/**
 * The first BLE or soft-AP device discovered nearby that belongs to this product, or null.
 */
fun getSelfDiscoveryDevice(productInfo: ProductInfo): DiscoveryInfo? {
    return DiscoveryManager.getInstance().getBleOrSoftApDisInfoList(productInfo)?.firstOrNull()
}
