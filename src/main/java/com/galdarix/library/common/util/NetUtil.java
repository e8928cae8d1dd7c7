package com.galdarix.library.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.galdarix.library.common.logger.uSDKLogger;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Network helpers of the SDK: the phone's current Wi-Fi, its router and its connection type.
 */
public class NetUtil {

    /**
     * What Android reports as the SSID when it cannot be read (no permission or not on Wi-Fi).
     */
    public static final String UNKNOWN_SSID = "<unknown ssid>";

    private static final int NETWORK_TYPE_NONE = -1;

    private static WifiManager.MulticastLock multicastLock;

    /**
     * The last network passed to {@link #notifyNetwork}, used when no context is at hand.
     */
    private static volatile NetworkInfo lastNetworkInfo;

    private NetUtil() {
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiInfo connectionInfo(Context context) {
        try {
            WifiManager wm = wifiManager(context);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            uSDKLogger.e("read wifi info failed: %s", e);
            return null;
        }
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            uSDKLogger.e("read active network failed: %s", e);
            return null;
        }
    }

    /**
     * Records the phone's current network; with isNotify the change is logged.
     */
    public static void notifyNetwork(Context context, NetworkInfo info, boolean isNotify) {
        NetworkInfo last = lastNetworkInfo;
        lastNetworkInfo = info;
        if (isNotify) {
            uSDKLogger.i("network changed from <%s> to <%s>", last == null ? "none" : last.getTypeName(),
                    info == null ? "none" : info.getTypeName());
        }
    }

    /**
     * The ConnectivityManager type of the connected network (e.g. 0 mobile, 1 Wi-Fi, 9 ethernet),
     * -1 when there is none.
     */
    public static int getType(Context context) {
        NetworkInfo info = context == null ? lastNetworkInfo : getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        return info.getType();
    }

    /**
     * Mobile generation of the active mobile network: 1 for 2G, 2 for 3G, 3 for 4G, 4 for 5G,
     * 0 when unknown.
     */
    public static int getMobileNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 0;
        }
    }

    public static boolean isWifiEnabled(Context context) {
        try {
            WifiManager wm = wifiManager(context);
            return wm != null && wm.isWifiEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether the phone's own hotspot is on (read through the hidden isWifiApEnabled).
     */
    public static boolean isWifiApEnabled(Context context) {
        try {
            WifiManager wm = wifiManager(context);
            Method method = wm.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wm);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The connected Wi-Fi's name without the quotes Android adds, or {@link #UNKNOWN_SSID}.
     */
    public static String getCurrentSSID(Context context) {
        WifiInfo info = connectionInfo(context);
        if (info == null || info.getSSID() == null) {
            return UNKNOWN_SSID;
        }
        return StringUtil.trimHeadAndTail(info.getSSID(), "\"");
    }

    public static int getCurrentSSIDRssi(Context context) {
        WifiInfo info = connectionInfo(context);
        return info == null ? 0 : info.getRssi();
    }

    public static String getBSSID(Context context) {
        WifiInfo info = connectionInfo(context);
        return info == null ? "" : correctBSSID(info.getBSSID());
    }

    public static String getCurrentBSSID(Context context) {
        return getBSSID(context);
    }

    /**
     * Normalizes a BSSID/MAC to lower case with every byte as two digits, e.g. "A:b:3c:..."
     * becomes "0a:0b:3c:...". Null gives "".
     */
    public static String correctBSSID(String bssid) {
        if (bssid == null) {
            return "";
        }
        String[] parts = bssid.trim().split(":");
        if (parts.length != 6) {
            return bssid.trim().toLowerCase();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            String p = parts[i].toLowerCase();
            sb.append(p.length() == 1 ? "0" + p : p);
        }
        return sb.toString();
    }

    /**
     * The Wi-Fi network id as text, "" when not on Wi-Fi.
     */
    public static String getNetworkID(Context context) {
        WifiInfo info = connectionInfo(context);
        return info == null || info.getNetworkId() == -1 ? "" : String.valueOf(info.getNetworkId());
    }

    /**
     * The connected Wi-Fi's name, or the type name of another active network.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
            return info.getTypeName();
        }
        return getCurrentSSID(context);
    }

    /**
     * The first non-loopback IPv4 address of the phone, "" when there is none.
     */
    public static String getIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                NetworkInterface ni = en.nextElement();
                for (Enumeration<InetAddress> addrs = ni.getInetAddresses(); addrs.hasMoreElements(); ) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            uSDKLogger.e("read ip failed: %s", e);
        }
        return "";
    }

    /**
     * The gateway address of the Wi-Fi as dotted text, "" when unknown.
     */
    public static String getRouterIp(Context context) {
        try {
            DhcpInfo dhcp = wifiManager(context).getDhcpInfo();
            if (dhcp == null || dhcp.gateway == 0) {
                return "";
            }
            int g = dhcp.gateway;
            return (g & 0xFF) + "." + ((g >> 8) & 0xFF) + "." + ((g >> 16) & 0xFF) + "." + ((g >> 24) & 0xFF);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The channel of the connected Wi-Fi when it is on the 2.4 GHz band, -1 otherwise.
     */
    public static int getWifi24GChannel(Context context) {
        WifiInfo info = connectionInfo(context);
        if (info == null) {
            return -1;
        }
        int freq = info.getFrequency();
        if (freq == 2484) {
            return 14;
        }
        if (freq >= 2412 && freq < 2484) {
            return (freq - 2407) / 5;
        }
        return -1;
    }

    /**
     * Router brand code for the trace: 1 for a HiWiFi router (its SSIDs start with "HiWiFi"),
     * 0 for any other.
     */
    public static int getRouterBrand(Context context, String ssid, String bssid) {
        return ssid != null && ssid.startsWith("HiWiFi") ? 1 : 0;
    }

    /**
     * Whether ip is a private (RFC 1918), loopback or link-local address.
     */
    public static boolean isInternalNetAddress(String ip) {
        if (StringUtil.isBlank(ip)) {
            return false;
        }
        try {
            InetAddress addr = InetAddress.getByName(ip.trim());
            return addr.isSiteLocalAddress() || addr.isLoopbackAddress() || addr.isLinkLocalAddress();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The first address of host through the system resolver, null when it cannot be resolved.
     */
    public static String resolveIpByName(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            uSDKLogger.e("resolve %s failed: %s", host, e);
            return null;
        }
    }

    /**
     * Holds a multicast lock so LAN discovery packets reach the app.
     */
    public static synchronized void allowMulticast(Context context) {
        try {
            if (multicastLock == null) {
                multicastLock = wifiManager(context).createMulticastLock("uSDK_multicast");
                multicastLock.setReferenceCounted(false);
            }
            multicastLock.acquire();
        } catch (Exception e) {
            uSDKLogger.e("acquire multicast lock failed: %s", e);
        }
    }

    public static synchronized void unAllowMulticast() {
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }
}
