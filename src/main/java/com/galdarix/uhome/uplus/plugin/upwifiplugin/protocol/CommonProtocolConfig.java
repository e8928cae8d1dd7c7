/*
 * Reads the device's current connectivity and reports changes to registered listeners. Connection
 * state comes from the active network in ConnectivityManager. For Wi-Fi it builds a WiFiInfo with
 * SSID, BSSID and band; for mobile it builds a CellInfo that names the generation. The generation
 * comes from looking up TelephonyManager's network type in four sets filled once in the
 * constructor; codes that only some API levels define are added only on those levels. As a
 * BroadcastReceiver it registers itself for connectivity broadcasts when the first listener
 * arrives, and on each broadcast it sends every listener the connected flag and current info.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.delegate.NetworkConfigDelegate;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.CellInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.Frequency;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.NetworkBaseInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.RouterInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommonProtocolConfig extends BroadcastReceiver {

    /**
     * Listeners are notified in the order added; addNetworkConnectChangeListener refuses
     * duplicates.
     */
    private List<OnNetworkConnectChangeListener> listeners = new ArrayList<>();

    private Set<Integer> network2G = new HashSet<>();
    private Set<Integer> network3G = new HashSet<>();
    private Set<Integer> network4G = new HashSet<>();
    private Set<Integer> network5G = new HashSet<>();

    public CommonProtocolConfig() {
        addNetType();
    }

    public boolean isNetworkConnected() {
        NetworkInfo activeNetwork = getActiveNetworkInfo(UpWifiPluginManager.getInstance().getNetworkConfigDelegate().getAppContext().getContext());
        if (activeNetwork == null) {
            return false;
        }
        return activeNetwork.isConnected();
    }

    /**
     * The generation string serves as both type and SSID, so an LTE connection gives "4G" for
     * both.
     */
    public RouterInfo getMobileNetworkConfigurableInfo() {
        RouterInfo routerInfo = new RouterInfo();
        NetworkConfigDelegate configDelegate = UpWifiPluginManager.getInstance().getNetworkConfigDelegate();
        final Context context = configDelegate.getAppContext().getContext();
        String cellularGen = getCellTypeString(getCellularGen(context));
        routerInfo.setType(cellularGen);
        routerInfo.setSsid(cellularGen);
        return routerInfo;
    }

    public int getNetWorkType() {
        final Context context = UpWifiPluginManager.getInstance().getNetworkConfigDelegate().getAppContext().getContext();
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Connection is checked through a second active-network query; -1 is returned when there
        // is no active network or it is not connected.
        if (networkInfo != null && isNetworkConnected()) {
            // A ConnectivityManager TYPE_ constant, such as TYPE_WIFI or TYPE_MOBILE.
            return networkInfo.getType();
        }
        return -1;
    }

    /**
     * 获取当前网络的wifi信息或者移动信息
     */
    public NetworkBaseInfo getNetworkConfigurableInfo() {
        NetworkBaseInfo baseInfo = null;
        NetworkConfigDelegate configDelegate = UpWifiPluginManager.getInstance().getNetworkConfigDelegate();
        NetworkInfo networkInfo = getActiveNetworkInfo(configDelegate.getAppContext().getContext());
        if (networkInfo != null && isNetworkConnected()) {
            int networkType = networkInfo.getType();
            // Network types other than Wi-Fi and mobile, such as Ethernet, leave the result null,
            // as does having no connection.
            switch (networkType) {
                case ConnectivityManager.TYPE_WIFI:
                    baseInfo = getWifiInfo(configDelegate.getAppContext().getContext());
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    baseInfo = getCellularInfo(configDelegate.getAppContext().getContext());
                    break;
            }
        }
        return baseInfo;
    }

    /**
     * Adds a listener of connection changes; the first one registers this receiver for them.
     */
    public void addNetworkConnectChangeListener(OnNetworkConnectChangeListener listener) {
        // Registration happens only while the list is empty, so adding listeners one after another
        // registers this receiver once.
        if (listeners.isEmpty()) {
            UpWifiPluginManager.getInstance().getNetworkConfigDelegate().getAppContext().getContext()
                    .registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // A listener already present is not added twice, but the registration check above still
        // runs first.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored even if they reach this receiver.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            notifyNetStateChange();
        }
    }

    private void notifyNetStateChange() {
        for (OnNetworkConnectChangeListener listener : listeners) {
            // Each listener triggers fresh queries, so two listeners may see state read at
            // slightly different moments.
            listener.onNetworkStatusChange(isNetworkConnected(), getNetworkConfigurableInfo());
        }
    }

    private NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service returns null, which isNetworkConnected treats as not connected.
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    private void addNetType() {
        //NETWORK_TYPE_GPRS(1)、NETWORK_TYPE_EDGE(2)、NETWORK_TYPE_CDMA(4)、NETWORK_TYPE_1xRTT(7)、NETWORK_TYPE_IDEN(11)
        network2G.add(TelephonyManager.NETWORK_TYPE_GPRS);
        network2G.add(TelephonyManager.NETWORK_TYPE_EDGE);
        network2G.add(TelephonyManager.NETWORK_TYPE_CDMA);
        network2G.add(TelephonyManager.NETWORK_TYPE_1xRTT);
        network2G.add(TelephonyManager.NETWORK_TYPE_IDEN);
        network3G.add(TelephonyManager.NETWORK_TYPE_UMTS);
        network3G.add(TelephonyManager.NETWORK_TYPE_EVDO_0);
        network3G.add(TelephonyManager.NETWORK_TYPE_EVDO_A);
        network3G.add(TelephonyManager.NETWORK_TYPE_HSDPA);
        network3G.add(TelephonyManager.NETWORK_TYPE_HSUPA);
        network3G.add(TelephonyManager.NETWORK_TYPE_HSPA);
        network3G.add(TelephonyManager.NETWORK_TYPE_EVDO_B);
        network3G.add(TelephonyManager.NETWORK_TYPE_EHRPD);
        network3G.add(TelephonyManager.NETWORK_TYPE_HSPAP);
        // TD_SCDMA is added only from N_MR1, so on older releases that type falls through to
        // CELL_TYPE_GENERIC.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            network3G.add(TelephonyManager.NETWORK_TYPE_TD_SCDMA);
        }
        //NETWORK_TYPE_LTE(13)
        network4G.add(TelephonyManager.NETWORK_TYPE_LTE);
        // NR is added only from Q; before that no type maps to 5G.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            network5G.add(TelephonyManager.NETWORK_TYPE_NR);
        }
    }

    private CellInfo getCellularInfo(final Context context) {
        CellInfo cellInfo = new CellInfo();
        String nettype = getCellTypeString(getCellularGen(context));
        cellInfo.setName(nettype);
        return cellInfo;
    }

    private WiFiInfo getWifiInfo(final Context context) {
        NetworkConfigDelegate configDelegate = UpWifiPluginManager.getInstance().getNetworkConfigDelegate();
        final boolean isPermission = ContextCompat.checkSelfPermission(configDelegate.getAppContext().getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // On Q and later, without fine location permission, null is returned before WifiManager is
        // consulted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!isPermission) {
                return null;
            }
        }
        WifiManager wifiManager = configDelegate.getSysWifiManager();
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }

        WiFiInfo bean = new WiFiInfo();
        bean.setName(WifiProtocolConfig.handleSsid(wifiInfo.getSSID()));
        bean.setMac(wifiInfo.getBSSID());
        Frequency frequency;
        // Frequency is in MHz: 0 gives NONE, values strictly between 4900 and 5900 give G50 (5180
        // gives G50), and anything else gives G24 (2412 gives G24, and so does 5900 itself).
        if (wifiInfo.getFrequency() == 0) {
            frequency = Frequency.NONE;
        } else if (wifiInfo.getFrequency() > 4900 && wifiInfo.getFrequency() < 5900) {
            frequency = Frequency.G50;
        } else {
            frequency = Frequency.G24;
        }
        bean.setFrequency(frequency);
        return bean;
    }


    // 获取当前移动网络的制式（2G/3G/4G/5G）
    private int getCellularGen(final Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            // A missing telephony service gives CELL_ERR instead of a generation.
            return CellInfo.CELL_ERR;
        }
        try {
            // A type found in none of the four sets, such as NETWORK_TYPE_UNKNOWN, yields
            // CELL_TYPE_GENERIC; a thrown exception is logged and yields 0.
            int networkType = telephonyManager.getNetworkType();
            if (network2G.contains(networkType)) {
                return CellInfo.CELL_TYPE_2G;
            }
            if (network3G.contains(networkType)) {
                return CellInfo.CELL_TYPE_3G;
            }
            if (network4G.contains(networkType)) {
                return CellInfo.CELL_TYPE_4G;
            }
            if (network5G.contains(networkType)) {
                return CellInfo.CELL_TYPE_5G;
            }
            return CellInfo.CELL_TYPE_GENERIC;
        } catch (Exception e) {
            UpWifiPluginLog.logger().error("getCellularGen Exception", e);
            return 0;
        }
    }

    /**
     * Values other than the four generation constants, including CELL_TYPE_GENERIC, map to
     * "common".
     */
    private static String getCellTypeString(int network) {
        switch (network) {
            case CellInfo.CELL_TYPE_2G:
                return "2G";
            case CellInfo.CELL_TYPE_3G:
                return "3G";
            case CellInfo.CELL_TYPE_4G:
                return "4G";
            case CellInfo.CELL_TYPE_5G:
                return "5G";
            default:
                return "common";
        }
    }
}
