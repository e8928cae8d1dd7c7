/*
 * Gives the app's network state in three forms: a connected flag, a NetworkType, and an
 * UpNetworkInfo with IP, Wi-Fi and cellular details. All three read the active network through
 * activeNetwork. Each instance also keeps its own list of listeners. The first registration
 * creates one connectivity receiver on the application context. That receiver reads the type again
 * on each broadcast and passes it to every listener. Removing the last listener unregisters the
 * receiver and clears it, so the next registration creates a new one.
 */
package com.galdarix.uhome.uplus.plugin.upnetworkplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.galdarix.uhome.uplus.plugin.upnetworkplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.model.NetworkType;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.model.UpNetworkInfo;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the phone's network state, checks that the servers can be reached, and tells listeners of
 * connectivity changes (one system receiver while any listener is registered).
 */
public class UpPluginNetworkHelper {
    /** The host that the reachability check of pingIpAddress asks for. */
    private static final String PING_HOST = "app-sea.example";
    /**
     * Milliseconds passed to InetAddress.isReachable: 3000 ms is the three-second limit.
     */
    private static final int PING_TIMEOUT_MS = 3000;

    /**
     * Copy-on-write, so onReceive can iterate while register or unregister changes the list on
     * another thread.
     */
    private final CopyOnWriteArrayList<NetStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null exactly while a receiver is registered. Only the synchronized register and
     * unregister methods set it.
     */
    private BroadcastReceiver receiver;

    public interface NetStateChangeListener {
        void onNetConnected(NetworkType networkType);
    }

    /**
     * False when there is no ConnectivityManager or no active network, as well as when the active
     * network is not connected.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Whether the servers answer: the check host must resolve and reply within three seconds.
     */
    public static boolean pingIpAddress() throws IOException {
        // An unresolvable host throws UnknownHostException, which is an IOException, so the caller
        // gets an exception rather than false.
        InetAddress address = InetAddress.getByName(PING_HOST);
        return address.isReachable(PING_TIMEOUT_MS);
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Both "no active network" and "not connected" become NETWORK_NO, so callers never see
        // null.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        // Only the Wi-Fi, mobile and Ethernet legacy types are mapped. Any other connected type,
        // such as VPN or Bluetooth, gives NETWORK_UNKNOWN.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.NETWORK_CELL;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    public static UpNetworkInfo getUpNetwork(Context context) {
        UpNetworkInfo networkInfo = new UpNetworkInfo();
        NetworkType type = getNetworkType(context);
        // The IP is filled in for every type, including "none". It is "" when no non-loopback IPv4
        // address is found.
        networkInfo.setIp(getIpAddress());
        switch (type) {
            case NETWORK_WIFI:
                networkInfo.setType("wifi");
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    networkInfo.setMac(wifiInfo.getBSSID());
                    // Android returns the SSID in double quotes, which are stripped here:
                    // "\"Home\"" becomes Home.
                    networkInfo.setSsid(wifiInfo.getSSID() == null ? null : wifiInfo.getSSID().replace("\"", ""));
                }
                break;
            case NETWORK_CELL:
                networkInfo.setType("cell");
                // The cell generation is read from the subtype of the active network.
                networkInfo.setCellType(getCellType(activeNetwork(context)));
                break;
            case NETWORK_ETHERNET:
                networkInfo.setType("ethernet");
                break;
            case NETWORK_NO:
                networkInfo.setType("none");
                break;
            default:
                networkInfo.setType("unknown");
                break;
        }
        return networkInfo;
    }

    public synchronized void registerNetStateChange(Context context, NetStateChangeListener listener) {
        // addIfAbsent ignores a listener that is already registered, so it is notified once per
        // broadcast, not once per call.
        listeners.addIfAbsent(listener);
        // A receiver is already live, so the new listener only joins the list.
        if (receiver != null) {
            return;
        }
        // The application context is used for both registering and reading the type, so the
        // receiver does not hold the caller's Activity.
        final Context appContext = context.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                NetworkType type = getNetworkType(appContext);
                Log.logger().info("network changed: " + type);
                for (NetStateChangeListener changeListener : listeners) {
                    changeListener.onNetConnected(type);
                }
            }
        };
        // Android delivers the sticky connectivity broadcast on registration, so listeners usually
        // get a first callback straight away.
        appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Unregisters through getApplicationContext, the same context that registered the receiver.
     * Removing a listener that is not in the list only repeats the empty check.
     */
    public synchronized void unregisterNetStateChange(Context context, NetStateChangeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The description is sent as the single attribute "content" of the trace event.
     */
    public void gioTrace(String eventId, String description) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("content", description);
        UpEventTrace.trace(eventId, attrs);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Returns the first non-loopback IPv4 address, in the order the interfaces and their addresses
     * are listed. Any exception is logged and gives "".
     */
    private static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.logger().error("getIpAddress: " + e.getMessage());
        }
        return "";
    }

    /**
     * A null NetworkInfo counts as NETWORK_TYPE_UNKNOWN, which gives "unknown". For example, LTE
     * gives "4G" and NR gives "5G". Every subtype not listed, such as UMTS or HSPA, falls to the
     * default "3G".
     */
    private static String getCellType(NetworkInfo info) {
        switch (info == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "unknown";
            default:
                return "3G";
        }
    }
}
