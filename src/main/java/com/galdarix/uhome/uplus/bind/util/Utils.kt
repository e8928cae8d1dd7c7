/*
 * Stateless helpers for the device-binding flow. They cover opening the app's store page,
 * formatting a time, checking user-entered text for special characters and emoji, deciding whether
 * the current Wi-Fi page can be skipped, building device names with an id suffix, checking device
 * online status through the uSDK manager, and mapping a cloud product response onto ProductInfo.
 * checkIgnoreWifiPage relies on ignore, which compares the connected network with the cached BSSID
 * bean and the saved password. containsEmoji delegates each code point to isEmoji.
 */
package com.galdarix.uhome.uplus.bind.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.asia.data.cloud.ProductInfoResponse
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.data.preference.WifiPersistence
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.protocol.LoggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.GuideInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.usdk.api.uSDKDeviceManager
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * 展示应用市场详情页.
 */
fun showMarketView(context: Context) {
    val appPkg = context.packageName
    // The market: scheme is tried first; when no activity handles it, the web store page for the
    // same package id is opened instead.
    try {
        context.startActivity(Intent("android.intent.action.VIEW", Uri.parse("market://details?id=$appPkg")))
    } catch (anfe: ActivityNotFoundException) {
        context.startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=$appPkg")))
    }
}

/**
 * 时间戳转时:分:秒
 * @return 返回字符串格式 HH:mm:ss
 */
fun timestampToDate(timestamp: Long): String {
    // A fresh formatter on each call avoids sharing a SimpleDateFormat, which is not thread-safe.
    // The timestamp is read as epoch milliseconds and shown in the default time zone, with the
    // date part dropped.
    val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    val date = Date(timestamp)
    return dateFormat.format(date)
}

/**
 * 检测字符串是否包含特殊字符.
 * @param input 需要检测的字符串
 * @return true-包含特殊字符 false-不包含特殊字符
 */
internal fun containsSpecialChars(input: String): Boolean {
    val specialChars =
        setOf('/', ':', ';', '(', ')', '$', '&', '@', '“', '”', '.', ',', '?', '!', '’', '[', ']', '{', '}', '#', '%', '^', '*', '+', '=', '_', '\\', '|', '~', '<', '>', '€', '£', '¥', '•', '《', '》')
    // Plain membership test per char. Space, hyphen and the ASCII apostrophe are not in the set,
    // so "my-home wifi" returns false, while "home.net" returns true.
    return input.any { it in specialChars }
}

/**
 * 检测字符串是否包含表情符号.
 * @param input 需要检测的字符串
 * @return true-包含表情符号 false-不包含表情符号
 */
internal fun containsEmoji(input: String?): Boolean {
    if (input.isNullOrBlank()) {
        return false
    }
    // At the index of a high surrogate, codePointAt returns the full supplementary code point,
    // which the 0x1Fxxx ranges in isEmoji need.
    for (i in 0 until input.length) {
        val codePoint = input.codePointAt(i)
        if (isEmoji(codePoint)) {
            return true
        }
    }
    return false
}

/**
 * True only when the connected SSID is non-blank, a non-empty password is saved for it, and both
 * the SSID and the BSSID equal those of the cached freBssidBean; any other case gives false.
 */
fun ignore(ctx: Context): Boolean {
    val connectSsid = WifiHelper.getSsid(ctx)
    return if (connectSsid.isNullOrBlank()) {
        false
    } else {
        val password = WifiPersistence.getPassword(connectSsid)
        val connectBssid = WifiHelper.getBssid(ctx)
        //需要忽略的WIFI-1.目标wifi需登陆密码链接 2.要选中的地址必须是在C的wifi 3.连接wifi必须是需要选中的wifi 重要提示
        val freBssidBean = DeviceBindDataCache.getInstance().freBssidBean
        LoggerClient.info(
            "BindingDevice Utils ignore check wifi isIgnore connectSsid,connectBssid,freBssidBean.ssid, password.isNotEmpty()={},{},{},{}",
            connectSsid, connectBssid, freBssidBean.ssid, password.isNotEmpty()
        )
        password.isNotEmpty() && connectBssid == freBssidBean.bssid && connectSsid == freBssidBean.ssid
    }
}

/**
 * 根据设备名称和设备 ID 截取的 4 位 mac 地址为设备名称，形成新的设备名称
 */
fun getDeviceName(appTypeName: String?, devId: String?, ctx: Context): String {
    // A blank type name is replaced by the localized "smart_devices" hint text before the suffix
    // is appended.
    var deviceName =
        if (appTypeName.isNullOrBlank()) LanguageManager.getHintText("smart_devices", R.string.smart_devices, ctx) else appTypeName
    // For example, "Washer" with id "A1B2C3D4" becomes "WasherC3D4".
    deviceName += getMacSuffix(devId)
    return deviceName
}

fun getDeviceNameForFirebase(appTypeName: String?, devId: String?, ctx: Context): String? {
    // Unlike getDeviceName, a blank type name gives null here instead of a default name.
    if (appTypeName.isNullOrBlank()) {
        return null
    }
    return appTypeName + getMacSuffix(devId)
}

/**
 * 获取mac后缀
 */
private fun getMacSuffix(devId: String?): String {
    var mac: String = ""
    // Requires more than four characters, so an id of exactly four characters gives "" rather than
    // the whole id.
    if (!devId.isNullOrEmpty() && devId.length>4) {
        mac += devId.substring(devId.length - 4)
    }
    return mac
}

fun checkIgnoreWifiPage(context: Context, ignoreBack: () -> Unit, notIgnoreBack: () -> Unit) {
    if (ignore(context)) {
        //当前wifi需要忽略
        saveBindWifiInfo(context)
        ignoreBack()
    } else {
        notIgnoreBack()
    }
}

/**
 * 根据 devId 判断设备是否在线
 */
fun isDeviceOnline(deviceId: String?): Boolean {
    if (deviceId!=null && deviceId.isNotEmpty()) {
        val device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId)
        if (device != null) {
            // Only STATUS_READY counts as online; a null or empty id, a device unknown to the
            // manager, or any other status gives false.
            return when (device.status) {
                uSDKDeviceStatusConst.STATUS_READY -> {
                    true
                }
                else -> {
                    false
                }
            }
        }
    }
    return false
}

fun convertDataToCaseInfo(data: ProductInfoResponse.Data?): ProductInfo {
    // With null data the result is a default ProductInfo with no fields copied.
    val caseInfo = ProductInfo()
    data?.let {
        caseInfo.appTypeName = it.appTypeName
        caseInfo.appTypeNameFl = it.appTypeNameFl
        caseInfo.appTypeCode = it.appTypeCode
        caseInfo.productNo = it.prodNo
        caseInfo.brand = it.brand
        caseInfo.model = it.model
        // Always a one-element list; a null typeId becomes [""].
        caseInfo.typeIds = arrayListOf(it.typeId.orEmpty())
        caseInfo.image1 = it.imageAddr1
        caseInfo.image2 = it.imageAddr1
        caseInfo.haiGeekConfigBindType = it.bindType
        caseInfo.wifiName = it.wifiName
        // supportFlag is stored as 1 or 0.
        caseInfo.isJoin = if (it.supportFlag) 1 else 0
        caseInfo.deviceRole = it.deviceRole

        // guideList is set only when copyWriters is non-null, keeping just step and stepImg from
        // each entry in order.
        it.copyWriters?.let { guideInfoList ->
            val dataList: MutableList<GuideInfo> = ArrayList()
            for (item in guideInfoList) {
                val bean = GuideInfo()
                bean.step = item.step
                bean.stepImg = item.stepImg
                dataList.add(bean)
            }
            caseInfo.guideList = dataList
        }

        caseInfo.scanCodeConf = it.scanCodeConf
        caseInfo.fastLinkConf = it.fastLinkConf
        caseInfo.proxAuth = it.proxAuth
        caseInfo.bindSuccess = it.bindSuccess
        caseInfo.bindSuccessImg = it.bindSuccessImg
    }
    return caseInfo
}

fun isEmoji(codePoint: Int): Boolean {
    // True when the code point lies in any of these half-open ranges or equals 0x261D. The ranges
    // overlap, so the order of the checks does not affect the result.
    return (0x1F600 <= codePoint && codePoint < 0x1F650) ||
            (0x1F300 <= codePoint && codePoint < 0x1F600) ||
            (0x1F680 <= codePoint && codePoint < 0x1F700) ||
            (0x2700 <= codePoint && codePoint < 0x27C0) ||
            (0x1F1E0 <= codePoint && codePoint < 0x1F200) ||
            (0x1F900 <= codePoint && codePoint < 0x1FA00) ||
            (0x1F700 <= codePoint && codePoint < 0x1F780) ||
            (0x1F780 <= codePoint && codePoint < 0x1F800) ||
            (0x1F800 <= codePoint && codePoint < 0x1F900) ||
            (0x1F980 <= codePoint && codePoint < 0x1FA00) ||
            (0x2300 <= codePoint && codePoint < 0x2400) ||
            (codePoint == 0x261D) ||
            (0x2600 <= codePoint && codePoint < 0x2700) ||
            (0x2B50 <= codePoint && codePoint < 0x2B56)
}
