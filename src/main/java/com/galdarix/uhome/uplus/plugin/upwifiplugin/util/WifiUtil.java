/*
 * Converts Android Wi-Fi state and scan results into the plugin's RouterInfo model, and parses
 * JSON arguments into ProtocolType and WiFiInfo. System managers come from the WifiPluginProvider
 * held by UpWifiPluginManager, so that provider must be set before the connection checks run.
 * SSIDs from the connection and from scan results go through the same normalisation, which lets
 * the connected network be matched by name against the scan list. isWifiConnected records
 * TraceUtil events as a side effect.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.ProtocolType;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.RouterInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.Security;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.WifiProtocolConfig;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.provider.trace.TraceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WifiUtil {
    /**
     * Returns true only when the active network is both connected and of type Wi-Fi. Each false
     * path records a trace: no active network, or one not connected, gives the
     * permission-or-switch code, while a connection over another type gives the mobile-network
     * code. A connected Wi-Fi network records nothing.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = getSysConnectManager(context);
        NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
        if (netWorkInfo == null) {
            TraceUtil.traceWithPermissionDeniedOrSwitchOff();
            return false;
        }
        boolean isConnected = netWorkInfo.isConnected();
        boolean isWifiConn = ConnectivityManager.TYPE_WIFI == netWorkInfo.getType();
        if (isConnected) {
            if (!isWifiConn) {
                TraceUtil.traceWithGetFailByMobileNet();
            }
            return isWifiConn;
        } else {
            TraceUtil.traceWithPermissionDeniedOrSwitchOff();
            return false;
        }
    }

    /**
     * wifi是否可用，是否打开
     */
    public static boolean isWifiEnabled(Context context) {
        // A null manager counts as disabled.
        WifiManager wifiManager = getSysWifiManager(context);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * getConnectedRouteInfo获取连接的wifi
     */
    public static RouterInfo getConnectedRouteInfo(List<ScanResult> scanResults, WifiInfo wifiInfo) {
        // Fills the link fields from the live connection first, then copies security, band and
        // channel details from the first scan entry with the same normalised SSID. If there is no
        // such entry, latestScanContainsCurrent stays false and the password flag stays true.
        RouterInfo routerInfo = new RouterInfo();
        routerInfo.setType("wifi");
        routerInfo.setRssi(wifiInfo.getRssi());
        // calculateSignalLevel maps the RSSI onto 4 buckets, 0 to 3.
        routerInfo.setSignalLevel(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4));//信号强度
        routerInfo.setLatestScanContainsCurrent(false);
        routerInfo.setBssid(wifiInfo.getBSSID());
        routerInfo.setIs5G(is5GHz(wifiInfo.getFrequency()));
        String ssid = handleSsid(wifiInfo.getSSID());
        routerInfo.setSsid(ssid);
        // Defaults to true so that an empty SSID, a null scan list or a failed match reports that
        // a password is needed.
        boolean needPwd = true;
        if (!TextUtils.isEmpty(ssid) && scanResults != null) {
            for (ScanResult result : scanResults) {
                // Matches by name only, so when several access points share an SSID, the first in
                // scan order supplies the details while the BSSID still comes from the connection.
                if (TextUtils.equals(ssid, handleSsid(result.SSID))) {
                    routerInfo.setLatestScanContainsCurrent(true);
                    needPwd = checkScanWifiNeedPwd(result);
                    routerInfo.setSecurity(WifiProtocolConfig.getSecurity(result.capabilities));
                    String frequency = "";
                    // A frequency of 0 leaves the band empty. Otherwise values strictly between
                    // 4900 and 5900 MHz are 5G and all others 2.4G; for example 5745 gives 5G and
                    // 2412 gives 2.4G.
                    if (result.frequency == 0) {
                        frequency = "";
                    } else {
                        frequency = (result.frequency > 4900 && result.frequency < 5900) ? "5G" : "2.4G";
                    }
                    routerInfo.setFrequency(frequency);
                    routerInfo.setCapabilities(result.capabilities);
                    routerInfo.setCenterFreq0(String.valueOf(result.centerFreq0));
                    routerInfo.setCenterFreq1(String.valueOf(result.centerFreq1));
                    routerInfo.setChannelWidth(String.valueOf(result.channelWidth));
                    routerInfo.setTimestamp(String.valueOf(result.timestamp));
                    break;
                }
            }
        } else {
            UpWifiPluginLog.logger().warn("getConnectedRouteInfo check pwd ssid or scanResults is empty return true");
        }
        routerInfo.setNeedPassWord(needPwd);
        return routerInfo;
    }

    /**
     * getRouteListInfo获取列表数据
     */
    public static List<RouterInfo> getRouteListInfo(List<ScanResult> scanResults) {
        // Maps each scan result one-to-one, in scan order, without dropping duplicates or empty
        // SSIDs; a null list throws on iteration.
        List<RouterInfo> routerListInfo = new ArrayList<>();
        RouterInfo routerInfo;
        for (ScanResult result : scanResults) {
            routerInfo = new RouterInfo();
            routerInfo.setType("wifi");
            String ssid = handleSsid(result.SSID);
            routerInfo.setSsid(ssid);
            boolean result1 = checkScanWifiNeedPwd(result);
            UpWifiPluginLog.logger().debug("UpScanWifiList check wifi need pwd ssid is {} result is {}", ssid, result1);
            routerInfo.setNeedPassWord(result1);
            routerInfo.setIs5G(is5GHz(result.frequency));
            // The scan level is in dBm and serves both as the raw RSSI and as input to the 0 to 3
            // signal level.
            int level = result.level;
            routerInfo.setSignalLevel(WifiManager.calculateSignalLevel(level, 4));//信号强度
            routerInfo.setBssid(result.BSSID);
            routerInfo.setSecurity(WifiProtocolConfig.getSecurity(result.capabilities));
            routerInfo.setRssi(level);
            String frequency = "";
            if (result.frequency == 0) {
                frequency = "";
            } else {
                frequency = (result.frequency > 4900 && result.frequency < 5900) ? "5G" : "2.4G";
            }
            routerInfo.setFrequency(frequency);
            routerInfo.setCapabilities(result.capabilities);
            routerInfo.setCenterFreq0(String.valueOf(result.centerFreq0));
            routerInfo.setCenterFreq1(String.valueOf(result.centerFreq1));
            routerInfo.setChannelWidth(String.valueOf(result.channelWidth));
            routerInfo.setTimestamp(String.valueOf(result.timestamp));
            routerListInfo.add(routerInfo);
        }
        UpWifiPluginLog.logger().debug("UpScanWifiList getRouterListInfo result is {}", routerListInfo);
        return routerListInfo;
    }

    /**
     * 判断是否需要输入密码
     * WPA、WPA2、WPA/WPA2、WEP时为加密wifi，需要输入密码
     * EAP wifi 需要验证用户名和密码
     */
    private static boolean checkScanWifiNeedPwd(ScanResult result) {
        // Empty or null capabilities count as needing a password.
        String capabilities = result.capabilities;
        if (TextUtils.isEmpty(capabilities)) {
            return true;
        }
        // Brackets become separators: "[WPA2-PSK-CCMP][ESS]" turns into "WPA2-PSK-CCMP,ESS," and
        // splits into WPA2-PSK-CCMP and ESS. The first token contains WPA without being exactly
        // WPA, so the result is true.
        capabilities = capabilities.replaceAll("\\[", "");
        capabilities = capabilities.replaceAll("]", ",");
        String[] split = capabilities.split(",");
        // A token exactly equal to EAP, WPA or WEP does not count by itself. A bare WPA2 token
        // still returns true through the WPA test, and any token containing SAE returns true. An
        // open network such as "[ESS]" gives false.
        for (String str : split) {
            if (str.toUpperCase().contains("EAP") && !"EAP"
                    .equalsIgnoreCase(str)) {
                return true;
            }
            if (str.toUpperCase().contains("WPA") && !"WPA"
                    .equalsIgnoreCase(str)) {
                return true;
            }
            if (str.toUpperCase().contains("WPA2") && !"WPA2"
                    .equalsIgnoreCase(str)) {
                return true;
            }
            if (str.toUpperCase().contains("WEP") && !"WEP"
                    .equalsIgnoreCase(str)) {
                return true;
            }
            if (str.toUpperCase().contains("SAE")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null, "<unknown ssid>" and "0x" become empty. A value starting with a double quote loses its
     * first and last characters, so "\"Home\"" becomes Home. The last character is removed whether
     * or not it is a quote.
     */
    private static String handleSsid(String ssid) {
        String originSsid = ssid;
        ssid = ssid == null ? "" : ssid;
        String spiltAfter = "\"";
        if ("<unknown ssid>".equals(ssid)) {
            ssid = "";
        } else if ("0x".equals(ssid)) {
            ssid = "";
        }
        if (!TextUtils.isEmpty(ssid) && ssid.length() >= 2 && ssid.startsWith(spiltAfter)) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        UpWifiPluginLog.logger().debug("handleSsid originSsid is {} result is {}", originSsid, ssid);
        return ssid;
    }

    /**
     * Both bounds are exclusive and in MHz, the same range used for the 5G frequency label.
     */
    private static boolean is5GHz(int freq) {
        return freq > 4900 && freq < 5900;
    }

    /**
     * Each call fetches the manager from the provider again; nothing is cached here.
     */
    private static WifiManager getSysWifiManager(Context context) {
        return UpWifiPluginManager.getInstance().getWifiPluginProvider().getSysWifiManager(context);
    }

    public static ConnectivityManager getSysConnectManager(Context context) {
        return UpWifiPluginManager.getInstance().getWifiPluginProvider().getSysConnectManager(context);
    }

    /**
     * 获取需要检测的类型
     */
    public static ProtocolType convertToProtocolType(JSONObject jsonObject) {
        // Reads protocolType as an index into ProtocolType.values(), so reordering the enum
        // constants changes the mapping. A missing, null, non-numeric or out-of-range value gives
        // null: 0 gives the first constant, while -1 or a value equal to the constant count gives
        // null. Exceptions, including from a null argument, also end in null.
        ProtocolType protocolType = null;
        try {
            String typeKey = "protocolType";
            if (jsonObject.has(typeKey) && !jsonObject.isNull(typeKey)) {
                int type = jsonObject.optInt(typeKey, -1);
                ProtocolType[] protocolTypes = ProtocolType.values();
                if (type >= 0 && type < protocolTypes.length) {
                    protocolType = protocolTypes[type];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return protocolType;
    }


    /**
     * 获取WiFiInfo对象
     */
    public static WiFiInfo convertWiFiInfo(JSONObject jsonObject) {
        // An absent or empty name returns null before any other field is read. Mac and password
        // are copied only when present and non-null.
        WiFiInfo wiFiInfo = null;
        try {
            wiFiInfo = new WiFiInfo();
            String nameKey = "name";
            if (jsonObject.has(nameKey) && !jsonObject.isNull(nameKey)) {
                wiFiInfo.setName(jsonObject.getString(nameKey));
            }
            if (TextUtils.isEmpty(wiFiInfo.getName())) {
                return null;
            }
            String macKey = "mac";
            if (jsonObject.has(macKey) && !jsonObject.isNull(macKey)) {
                wiFiInfo.setMac(jsonObject.getString(macKey));
            }
            String passwordKey = "password";
            if (jsonObject.has(passwordKey) && !jsonObject.isNull(passwordKey)) {
                wiFiInfo.setPassword(jsonObject.getString(passwordKey));
            }
            String securityKey = "security";
            if (jsonObject.has(securityKey) && !jsonObject.isNull(securityKey)) {
                // convertSecurity turns any present string into a value, ERROR for an empty
                // string.
                wiFiInfo.setSecurity(convertSecurity(jsonObject.getString(securityKey)));
            }

            if (wiFiInfo.getMac() == null
                    && wiFiInfo.getName() == null
                    && wiFiInfo.getPassword() == null
                    && wiFiInfo.getFrequency() == null
                    && wiFiInfo.getSecurity() == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            wiFiInfo = null;
        }
        return wiFiInfo;
    }

    public static Security convertSecurity(String security) {
        // Matching is case-insensitive and by substring, tested in order. Null or empty gives
        // ERROR, anything containing WPA (for example wpa2-psk) gives WPA before WEP is tested,
        // and any other string, such as OPEN, gives NONE.
        if (TextUtils.isEmpty(security)) {
            return Security.ERROR;
        }
        if (security.toUpperCase().contains("WPA")) {
            return Security.WPA;
        }
        if (security.toUpperCase().contains("WEP")) {
            return Security.WEP;
        }
        return Security.NONE;
    }
}
