/*
 * Helpers that classify scanned Wi-Fi networks for a device-binding flow: whether an SSID is 5 GHz
 * or dual-band, whether it is the device's own access point, whether it is open or EAP, and
 * whether a password length is acceptable. Band data comes from
 * WifiHelper.getFreBssidBeansByApName, and the access-point check compares against the product
 * SSID prefix held in DeviceBindDataCache. find24GWifi looks for a 2.4 GHz partner of the shown
 * network, first by name and then by BSSID similarity. Both searches skip EAP networks, open
 * networks and the device's own access point.
 */
package com.galdarix.uhome.uplus.bind.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.wifi.FreBssidBean
import com.galdarix.uhome.uplus.bind.domain.wifi.Frequency
import com.galdarix.uhome.uplus.bind.domain.wifi.MatchType
import com.galdarix.uhome.uplus.bind.domain.wifi.Security
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import java.util.Locale

/**
 * With no scan entries, falls back to the name, so "Home-5G" gives true. With one entry, its band
 * decides. With several entries, any 2.4 GHz entry gives false, so a dual-band SSID does not count
 * as 5G; otherwise the result is true.
 */
internal fun isWifi5G(ssid: String, context: Context): Boolean {
    if (TextUtils.isEmpty(ssid)) {
        return false
    }

    val wiFiBaseInfos = WifiHelper.getFreBssidBeansByApName(context, ssid, MatchType.EQUALS)
    if (wiFiBaseInfos.isEmpty()) {
        return ssid.lowercase(Locale.getDefault()).contains("5g")
    } else if (wiFiBaseInfos.size == 1) {
        return wiFiBaseInfos[0].frequency == Frequency.G50
    } else {
        for (i in wiFiBaseInfos.indices) {
            if (wiFiBaseInfos[i].frequency == Frequency.G24) {
                return false
            }
        }
    }
    return true
}

/**
 * A null bean yields false here and in the two checks below.
 */
internal fun is5GWifi(freBssidBean: FreBssidBean?): Boolean {
    return freBssidBean != null && freBssidBean.frequency == Frequency.G50
}

internal fun isNoPasswordWifi(freBssidBean: FreBssidBean?): Boolean {
    return freBssidBean != null && freBssidBean.security == Security.NONE
}

internal fun isEAPWifi(freBssidBean: FreBssidBean?): Boolean {
    return freBssidBean != null && freBssidBean.security == Security.EAP
}

/**
 * Accepts only a non-empty SSID that isWifi5G rejects and that is not the device's own access
 * point.
 */
internal fun verifySsid(ssid: String, context: Context): Boolean {
    return !TextUtils.isEmpty(ssid) && !isWifi5G(ssid, context) && !isConnectAP(ssid)
}

/**
 * The range is inclusive: 7 characters are rejected, while 8 and 64 are accepted.
 */
internal fun verifyPassword(password: String): Boolean {
    val lenth = password.length
    return lenth in 8..64
}

/**
 * True only when more than one scan entry carries this SSID and at least one of them is 2.4 GHz; a
 * single entry returns false even when it is 2.4 GHz.
 */
internal fun isWifiBandDual(ssid: String?, context: Context): Boolean {
    if (ssid == null) {
        return false
    }
    val wiFiBaseInfos = WifiHelper.getFreBssidBeansByApName(context, ssid, MatchType.EQUALS)
    if (wiFiBaseInfos.size > 1) {
        for (i in wiFiBaseInfos.indices) {
            if (wiFiBaseInfos[i].frequency == Frequency.G24) {
                return true
            }
        }
    }
    return false
}

/**
 * The SSID must start with the product prefix and be exactly four characters longer. With prefix
 * "U-AC", "U-AC1a2b" matches, but "U-AC1a2" and "XU-AC1a2b" do not. A null or empty cached prefix
 * always gives false.
 */
internal fun isConnectAP(ssid: String): Boolean {
    if (TextUtils.isEmpty(ssid)) {
        return false
    }
    val productSsidPrefix = DeviceBindDataCache.getInstance().productInfo.wifiName
    if (productSsidPrefix.isNullOrEmpty()) {
        return false
    }
    val index = ssid.indexOf(productSsidPrefix)
    val lengthEnough = ssid.length == productSsidPrefix.length + 4
    return index == 0 && lengthEnough
}

internal fun getCurrentBssid(context: Context, ssid: String?): String? {
    return WifiHelper.get24GBssid(context, ssid)
}

/**
 * The hint turns red when the SSID is the device's own access point and blue otherwise.
 */
internal fun getHintTextColor(context: Context, ssid: String): Int {
    return if (isConnectAP(ssid)) {
        context.resources.getColor(R.color.light_red)
    } else {
        context.resources.getColor(R.color.light_blue)
    }
}

/**
 * Returns null when either input is empty. The BSSID search runs only when the name-based search
 * finds nothing.
 */
internal fun find24GWifi(
    currentShowSSID: String,
    currentShowBSSID: String,
    wiFiBaseInfoList: List<FreBssidBean>,
): FreBssidBean? {

    if (TextUtils.isEmpty(currentShowSSID) || TextUtils.isEmpty(currentShowBSSID)) return null

    var wiFiBaseInfo24G = findSamePrefix24GWifi(currentShowSSID, wiFiBaseInfoList)

    if (wiFiBaseInfo24G == null) {
        wiFiBaseInfo24G = find24GWifiByBssid(currentShowBSSID, wiFiBaseInfoList)
    }

    return wiFiBaseInfo24G

}

private fun find24GWifiByBssid(
    currentShowBSSID: String,
    wiFiBaseInfoList: List<FreBssidBean>
): FreBssidBean? {

    if (TextUtils.isEmpty(currentShowBSSID)) return null

    // There are three match tiers on colon-free BSSIDs. Take current "AA:BB:CC:DD:EE:01", which
    // becomes "AABBCCDDEE01": tier 1 matches the first 8 characters "AABBCCDD", tier 2 the last 8
    // "CCDDEE01", and tier 3 characters 2 to 7, "BBCCDD".
    var best8SamePrefixNo24GWiFi: FreBssidBean? = null
    var best8SameSuffixNo24GWiFi: FreBssidBean? = null
    var theOther6SamePrefixNo24GWiFi: FreBssidBean? = null

    val currentBssid = currentShowBSSID.replace(":", "")
    // At least 12 characters are needed, so every substring below stays within bounds.
    if (currentBssid.length < 12) return null

    val currentPrefix = currentBssid.substring(0, 8)
    val currentSuffix8 = currentBssid.substring(currentBssid.length - 8)
    val currentSuffix6 = currentBssid.substring(2, 8)

    for (wiFiBaseInfo in wiFiBaseInfoList) {
        // A candidate must be 2.4 GHz, have a non-zero level, have a name and not be EAP; it must
        // also be neither the device's own access point nor an open network.
        if (wiFiBaseInfo.frequency == Frequency.G24 &&
            wiFiBaseInfo.level != 0 &&
            !TextUtils.isEmpty(wiFiBaseInfo.ssid) &&
            !isEAPWifi(wiFiBaseInfo)
        ) {
            val wiFi2Name = wiFiBaseInfo.ssid
            if (!isConnectAP(wiFi2Name)
                && !isNoPasswordWifi(wiFiBaseInfo)
            ) {
                val wiFi24GBssid = wiFiBaseInfo.bssid
                if (TextUtils.isEmpty(wiFi24GBssid)) continue

                // TextUtils.isEmpty above also rejects null, so the assertion holds.
                val _wiFi24GBssid = wiFi24GBssid!!.replace(":", "")
                if (_wiFi24GBssid.length < 12) continue

                //最优：前8位匹配的2.4GWiFi
                val _24Gprefix = _wiFi24GBssid.substring(0, 8)
                if (TextUtils.equals(currentPrefix, _24Gprefix)) {
                    // Each candidate lands only in the first tier it matches, because of the
                    // continue statements. Within a tier the higher level wins, and on a tie the
                    // earlier entry is kept.
                    if (best8SamePrefixNo24GWiFi == null || wiFiBaseInfo.level > best8SamePrefixNo24GWiFi.level) {
                        best8SamePrefixNo24GWiFi = wiFiBaseInfo
                    }
                    continue
                }

                val _24GSuffix8 = _wiFi24GBssid.substring(_wiFi24GBssid.length - 8)
                if (TextUtils.equals(currentSuffix8, _24GSuffix8)) {
                    if (best8SameSuffixNo24GWiFi == null || wiFiBaseInfo.level > best8SameSuffixNo24GWiFi.level) {
                        best8SameSuffixNo24GWiFi = wiFiBaseInfo
                    }
                    continue
                }

                val _24GSuffix6 = _wiFi24GBssid.substring(2, 8)
                if (TextUtils.equals(currentSuffix6, _24GSuffix6)) {
                    if (theOther6SamePrefixNo24GWiFi == null || wiFiBaseInfo.level > theOther6SamePrefixNo24GWiFi.level) {
                        theOther6SamePrefixNo24GWiFi = wiFiBaseInfo
                    }
                    continue
                }
            }
        }
    }

    // A tier-1 match beats a tier-2 match, which beats a tier-3 match, whatever their levels.
    var result = best8SamePrefixNo24GWiFi ?: best8SameSuffixNo24GWiFi
    if (result == null) {
        result = theOther6SamePrefixNo24GWiFi
    }

    return result

}

/**
 * Returns the first qualifying entry in list order, not the strongest one.
 */
private fun findSamePrefix24GWifi(
    currentShowSSID: String,
    wiFiBaseInfoList: List<FreBssidBean>,
): FreBssidBean? {
    if (TextUtils.isEmpty(currentShowSSID)) return null
    // Only the exact spellings "5G" and "5g" trigger this branch.
    if (currentShowSSID.contains("5G") || currentShowSSID.contains("5g")) {
        // Longer patterns are removed first so that separators go along with the marker. For
        // "Home-5G", no earlier pattern matches and "-5G" gives "Home", while name4Suffix becomes
        // "Home-2.4G". Every occurrence is replaced.
        val name3Suffix = currentShowSSID.replace("-5G-", "")
            .replace("_5G_", "")
            .replace("-5G_", "")
            .replace("_5G-", "")
            .replace("-5G", "")
            .replace("5G-", "")
            .replace("_5G", "")
            .replace("5G_", "")
            .replace("5G", "")
            .replace("-5g-", "")
            .replace("_5g_", "")
            .replace("-5g_", "")
            .replace("_5g-", "")
            .replace("-5g", "")
            .replace("5g-", "")
            .replace("_5g", "")
            .replace("5g_", "")
            .replace("5g", "")
        val name4Suffix = currentShowSSID.replace("5G", "2.4G").replace("5g", "2.4g")
        for (i in wiFiBaseInfoList.indices) {
            val wiFiBaseInfo = wiFiBaseInfoList[i]
            if (wiFiBaseInfo.frequency == Frequency.G24) {
                val wiFi2Name = wiFiBaseInfo.ssid
                if ((TextUtils.equals(wiFi2Name, name3Suffix)
                            || TextUtils.equals(wiFi2Name, name4Suffix))
                    && !TextUtils.isEmpty(wiFi2Name)
                    && !isEAPWifi(wiFiBaseInfo)
                ) {
                    if (!isConnectAP(wiFi2Name) && !isNoPasswordWifi(wiFiBaseInfo)) {
                        return wiFiBaseInfo
                    }
                }
            }
        }
    } else {
        // The shown SSID has no 5G marker, so 2.4G markers are stripped from each 2.4 GHz
        // candidate before comparing. For example, "Home_2.4G" becomes "Home" at the "_2.4G" step
        // and matches a shown "Home". A 2.4 GHz entry whose name equals the shown SSID matches as
        // well.
        for (i in wiFiBaseInfoList.indices) {
            val wiFiBaseInfo = wiFiBaseInfoList[i]
            if (wiFiBaseInfo.frequency == Frequency.G24) {
                val wiFi2Name = wiFiBaseInfo.ssid
                val name2Suffix = wiFi2Name.replace("-2.4G-", "")
                    .replace("_2.4G_", "")
                    .replace("-2.4G_", "")
                    .replace("_2.4G-", "")
                    .replace("-2.4G", "")
                    .replace("2.4G-", "")
                    .replace("_2.4G", "")
                    .replace("2.4G_", "")
                    .replace("2.4G", "")
                    .replace("-2.4g-", "")
                    .replace("_2.4g_", "")
                    .replace("-2.4g_", "")
                    .replace("_2.4g-", "")
                    .replace("-2.4g", "")
                    .replace("2.4g-", "")
                    .replace("_2.4g", "")
                    .replace("2.4g_", "")
                    .replace("2.4g", "")
                if (TextUtils.equals(currentShowSSID, name2Suffix)
                    && !TextUtils.isEmpty(wiFi2Name)
                    && !isEAPWifi(wiFiBaseInfo)
                ) {
                    if (!isConnectAP(wiFi2Name) && !isNoPasswordWifi(wiFiBaseInfo)) {
                        return wiFiBaseInfo
                    }
                }
            }
        }
    }
    return null
}

/**
 * Returns false when there is no active network; otherwise it reports that network's connected
 * state.
 */
fun isNetworkConnected(activity: Activity): Boolean {
    val conn = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = conn.activeNetworkInfo
    network?.let {
        return it.isConnected
    }
    return false
}
