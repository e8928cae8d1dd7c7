/*
 * Reads Wi-Fi state from the Android system services: the name and BSSID of the connected network,
 * the networks in the last scan, and a few string conversions used when binding. Each scan result
 * becomes a FreBssidBean with band, BSSID, SSID, signal level and security type.
 * getFreBssidBeansByApName filters those beans by name, and get24GBssid and getFreBaseInfo pick
 * entries from that filtered list. Reads of the connected network give an empty string or null
 * unless the supplicant state is COMPLETED, and reads need fine location permission
 * (getConnectionInfo only from Android 10). All members are static and the private constructor
 * blocks instances.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取系统Wifi信息的操作类
 */
public class WifiHelper {

    /**
     * Package-visible snapshot written only by initWifiConnectState; nothing here updates it
     * afterwards, so it holds the state from the last call.
     */
    static boolean isWifiConnected = false;

    private WifiHelper() {
    }

    /**
     * 初始化当前网络连接状态
     *
     * @param context 全局上下文
     */
    public static void initWifiConnectState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Records the state at this moment only; call the method again to refresh the flag.
        isWifiConnected = networkInfo.isConnected();
    }

    /**
     * 返回当前WiFi的SSID
     *
     * @param context 全局上下文
     * @return SSID
     */
    public static String getSsid(Context context) {
        // The WifiManager is taken from the application context, not the caller's context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }
        SupplicantState supplicantState = wifiInfo.getSupplicantState();
        // Any state short of a finished association, such as scanning or associating, gives "", so
        // an SSID is returned only for a fully connected network.
        if (!SupplicantState.COMPLETED.equals(supplicantState)) {
            return "";
        }
        String ssid = wifiInfo.getSSID();
        if (ssid == null) {
            ssid = "";
        }
        // The system reports "<unknown ssid>" when the name cannot be shown; it and the "0x" value
        // below become "", so callers only receive real names.
        if ("<unknown ssid>".equals(ssid)) {
            ssid = "";
        }
        if ("0x".equals(ssid)) {
            ssid = "";
        }
        // The system wraps readable SSIDs in quotes; removing the first and last character turns
        // "\"Home\"" (length 6) into Home via substring(1, 5). The length check keeps those bounds
        // valid, and a name with no leading quote is returned as it is.
        if (!TextUtils.isEmpty(ssid) && ssid.length() >= 2) {
            if (ssid.startsWith("\"")) {
                //去除双引号
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * 获取当前WiFi的BSSID
     *
     * @param context 全局上下文
     * @return BSSID
     */
    public static String getBssid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }
        SupplicantState supplicantState = wifiInfo.getSupplicantState();
        if (!SupplicantState.COMPLETED.equals(supplicantState)) {
            return "";
        }
        // Unlike the SSID, the BSSID is returned exactly as reported, with no further
        // normalisation.
        String bssid = wifiInfo.getBSSID();
        if (bssid == null) {
            bssid = "";
        }
        return bssid;
    }


    /**
     * 获取2.4g的BSSID
     *
     * @param context 全局上下文
     * @param apName  apName
     * @return BSSID
     */
    public static String get24GBssid(Context context, String apName) {
        // Uses exact name matching and returns the first 2.4 GHz entry in scan order; gives ""
        // when none matches or location permission is missing.
        List<FreBssidBean> freBssidBeans = getFreBssidBeansByApName(context, apName, MatchType.EQUALS);
        for (FreBssidBean fr : freBssidBeans) {
            if (fr.getFrequency() == Frequency.G24) {
                return fr.getBssid();
            }
        }
        return "";
    }

    /**
     * 创建FreBssidBean
     *
     * @param scanResult wifi属性的结果
     * @return FreBssidBean
     */
    public static FreBssidBean createFreBssidBean(ScanResult scanResult) {
        int fre = scanResult.frequency;
        FreBssidBean freBssidBean = new FreBssidBean();
        // Band from frequency in MHz: 0 gives NONE, a value strictly between 4900 and 5900 (for
        // example 5180) gives G50, and any other value (for example 2412) gives G24.
        freBssidBean.setFrequency(fre == 0 ? Frequency.NONE : (fre > 4900 && fre < 5900 ? Frequency.G50 : Frequency.G24));
        freBssidBean.setBssid(scanResult.BSSID);
        freBssidBean.setSsid(scanResult.SSID);
        freBssidBean.setLevel(scanResult.level);
        freBssidBean.setSecurity(getSecurity(scanResult.capabilities));
        return freBssidBean;
    }

    /**
     * 获得当前获取到的所有wifi和ssid及对应的频率
     *
     * @param context 全局上下文
     * @return List<FreBssidBean>
     */
    public static List<FreBssidBean> getFreBssidBeans(Context context) {
        List<FreBssidBean> fList = new ArrayList<>();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return fList;
        }
        // Without fine location the list stays empty and scan results are never read.
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_DENIED) {
            return fList;
        }
        // getScanResults returns the results of the last system scan; no new scan is started here.
        for (ScanResult s : wifiManager.getScanResults()) {
            fList.add(createFreBssidBean(s));
        }
        return fList;
    }

    /**
     * 根据apName按匹配策略查找所有匹配的FreBssidBean
     *
     * @param context   全局上下文
     * @param apName    apName
     * @param matchType 匹配策略
     * @return List<FreBssidBean>
     */
    public static List<FreBssidBean> getFreBssidBeansByApName(Context context, String apName, MatchType matchType) {
        // Keeps every matching bean in scan order; an empty scan list gives an empty result.
        List<FreBssidBean> fList = new ArrayList<>();
        List<FreBssidBean> list = getFreBssidBeans(context);
        for (FreBssidBean fb : list) {
            if (isSsidEquals(fb.getSsid(), apName, matchType)) {
                fList.add(fb);
            }
        }
        return fList;
    }

    /**
     * Comparisons are case-sensitive. For ssid "Home_5G" and apName "Home", PREFIX is true, SUFFIX
     * is false and EQUALS is false.
     */
    static boolean isSsidEquals(String ssid, String apName, MatchType matchType) {
        boolean isEquals;
        switch (matchType) {
            case PREFIX:
                isEquals = ssid.startsWith(apName);
                break;
            case SUFFIX:
                isEquals = ssid.endsWith(apName);
                break;
            case EQUALS:
            // Any match type not listed above falls through to exact matching.
            default:
                isEquals = ssid.equals(apName);
                break;
        }
        return isEquals;
    }


    /**
     * 获取当前连接的wifi的参数信息
     * FreBssidBean {@link FreBssidBean}
     *
     * @param context 上下文
     * @return WifiInfo
     */
    public static FreBssidBean getCurrentWifiInfo(Context context) {
        // Null when the context is null, the permission check in getConnectionInfo fails, there is
        // no WifiManager, or the association is not COMPLETED. Only SSID and BSSID are filled;
        // band, level and security are not set here.
        WifiInfo wifiInfo = getCurrentWifi(context);
        if (wifiInfo == null) {
            return null;
        }
        FreBssidBean freBssidBean = new FreBssidBean();
        freBssidBean.setSsid(handleSsid(wifiInfo.getSSID()));
        freBssidBean.setBssid(wifiInfo.getBSSID());
        return freBssidBean;
    }

    /**
     * Looks only among exact-name matches. When bssid is empty every match qualifies and the last
     * one in scan order wins, so matches [A, B] give B. Otherwise the last entry with that BSSID
     * is returned, and null if none has it.
     */
    public static FreBssidBean getFreBaseInfo(Context context, String apName, String bssid) {
        FreBssidBean freBssidBean = null;
        List<FreBssidBean> freBssidBeans = WifiHelper.getFreBssidBeansByApName(context, apName, MatchType.EQUALS);
        for (FreBssidBean freBssidBean1 : freBssidBeans) {
            if (!TextUtils.isEmpty(bssid) && !TextUtils.equals(bssid, freBssidBean1.getBssid())) {
                continue;
            }
            freBssidBean = freBssidBean1;
        }
        return freBssidBean;
    }

    /**
     * 获得当前连接的wifi
     *
     * @param context 上下文
     * @return WifiInfo
     */
    private static WifiInfo getCurrentWifi(Context context) {
        if (context == null) {
            return null;
        }
        // A null WifiInfo from getConnectionInfo passes through unchanged; a non-null one that is
        // not COMPLETED is turned into null.
        WifiInfo wifiInfo = WifiHelper.getConnectionInfo(context);
        if (wifiInfo != null) {
            SupplicantState supplicantState = wifiInfo.getSupplicantState();
            if (!SupplicantState.COMPLETED.equals(supplicantState)) {
                return null;
            }
        }
        return wifiInfo;
    }

    /**
     * Same normalisation as getSsid: null and placeholder values become "", and surrounding quotes
     * are removed.
     */
    private static String handleSsid(String ssid) {
        if (ssid == null) {
            ssid = "";
        }
        if ("<unknown ssid>".equals(ssid)) {
            ssid = "";
        }
        if ("0x".equals(ssid)) {
            ssid = "";
        }
        if (!TextUtils.isEmpty(ssid) && ssid.length() >= 2) {
            if (ssid.startsWith("\"")) {
                //去除双引号
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * 获取当前Wifi信息，android10及更高版本需要定位权限
     *
     * @param context 上下文
     * @return WifiInfo
     */
    public static WifiInfo getConnectionInfo(Context context) {
        boolean hasPermission = ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
        // From Android 10 the connection info needs fine location, so without it null is returned;
        // below that version the info is read whether or not permission is granted.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (!hasPermission)) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        return wifiManager.getConnectionInfo();
    }

    /**
     * 获取网络安全性类型
     *
     * @param capabilities capabilities
     * @return Security
     */
    private static Security getSecurity(String capabilities) {
        // A missing or empty capabilities string gives ERROR, and a string where no token matches,
        // such as "[ESS]", gives NONE.
        if (TextUtils.isEmpty(capabilities)) {
            return Security.ERROR;
        }
        // "[WPA2-PSK-CCMP][ESS]" becomes "WPA2-PSK-CCMP,ESS,". The split drops the trailing empty
        // piece, leaving the tokens WPA2-PSK-CCMP and ESS.
        capabilities = capabilities.replaceAll("\\[", "").replaceAll("]", ",");
        String[] capabilitiesArr = capabilities.split(",");
        for (String s : capabilitiesArr) {
            // Tokens are checked in order and the first rule that fits returns. A token exactly
            // equal to "EAP", "WPA" or "WEP" is passed over by that rule. WPA2-PSK-CCMP hits the
            // WPA rule and returns WPA, and a bare SAE token returns WPA3.
            if (s.toUpperCase().contains("EAP") && !"EAP".equalsIgnoreCase(s)) {
                return Security.EAP;
            }
            if (s.toUpperCase().contains("WPA") && !"WPA".equalsIgnoreCase(s)) {
                return Security.WPA;
            }
            if (s.toUpperCase().contains("WPA2") && !"WPA2".equalsIgnoreCase(s)) {
                return Security.WPA;
            }
            if (s.toUpperCase().contains("WEP") && !"WEP".equalsIgnoreCase(s)) {
                return Security.WEP;
            }
            if (s.toUpperCase().contains("SAE")) {
                return Security.WPA3;
            }
        }
        return Security.NONE;
    }

    /**
     * 将12位的mac转化为标准的bssid格式
     *
     * @param bssid mac地址
     * @return bssid
     */
    public static String transMacToBssid(String bssid) {
        // Null or input shorter than 12 characters gives null. Otherwise the text is lowercased
        // and a colon goes after each odd index except the last, so "AABBCCDDEEFF" becomes
        // "aa:bb:cc:dd:ee:ff".
        if (bssid == null || bssid.length() < 12) {
            return null;
        }
        bssid = bssid.toLowerCase();
        StringBuilder bssidSb = new StringBuilder();
        for (int i = 0; i < bssid.length(); i++) {
            String s = String.valueOf(bssid.charAt(i));
            if (i % 2 == 1 && i != bssid.length() - 1) {
                bssidSb.append(s).append(":");
            } else {
                bssidSb.append(s);
            }
        }
        return bssidSb.toString();
    }

    /**
     * 判断两个wifi是否是同一个2.4G的wifi前缀，排除掉5G_
     *
     * @param bandWifiName 正在配网的wifi
     * @param deviceWifi   从设备扫描获得的wifi
     * @return boolean
     */
    public static boolean isSamePrefix24GWifi(String bandWifiName, String deviceWifi) {
        // Each replace removes every occurrence, and the patterns with delimiters on both sides
        // run first. "Home-5G-X" loses "-5G-" and becomes "HomeX"; "Home_5G" matches none of the
        // first five and loses "_5G" to become "Home".
        String bandWifiPrefix = bandWifiName.replace("-5G-", "")
                .replace("_5G_", "")
                .replace("-5G_", "")
                .replace("_5G-", "")
                .replace("-5G", "")
                .replace("5G-", "")
                .replace("_5G", "")
                .replace("5G_", "")
                .replace("5G", "");
        // Second candidate: "Home_5G" becomes "Home_2.4G". The result is true if the device's SSID
        // equals either candidate exactly.
        String bandWifi24G = bandWifiName.replace("5G", "2.4G");
        return TextUtils.equals(bandWifiPrefix, deviceWifi) ||
                TextUtils.equals(bandWifi24G, deviceWifi);
    }
}
