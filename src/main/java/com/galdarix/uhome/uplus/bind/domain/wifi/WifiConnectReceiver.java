/*
 * Turns the system's network-state broadcasts into one-shot connect and disconnect events. One
 * static receiver is registered on the application context. Each broadcast reads the supplicant
 * state and SSID: COMPLETED with a non-empty SSID counts as connected, and anything else as
 * disconnected. The shared WifiHelper.isWifiConnected flag makes each callback fire only on a
 * change. The switch-state listener is told about every broadcast regardless.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class WifiConnectReceiver extends BroadcastReceiver {

    /**
     * Non-null exactly while registered; register does nothing while it is set.
     */
    private static WifiConnectReceiver instance;

    private static OnConnectListener onConnectListener;

    private static OnDisconnectListener onDisconnectListener;

    private static OnWifiSwitchStateListener wifiSwitchStateListener;

    public static void register(Context ctx) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (instance == null) {
            instance = new WifiConnectReceiver();
            ctx.getApplicationContext().registerReceiver(instance, intentFilter);
        }
    }

    public static void unregister(Context ctx) {
        if (instance != null) {
            ctx.getApplicationContext().unregisterReceiver(instance);
            instance = null;
        }
        // Clears the connect and disconnect listeners but keeps the switch-state listener.
        onConnectListener = null;
        onDisconnectListener = null;
    }

    public static void setOnConnectListener(OnConnectListener onConnectListener) {
        WifiConnectReceiver.onConnectListener = onConnectListener;
    }

    public static void setOnDisconnectListener(OnDisconnectListener onDisconnectListener) {
        WifiConnectReceiver.onDisconnectListener = onDisconnectListener;
    }


    public static void setWifiSwitchStateListener(OnWifiSwitchStateListener wifiSwitchStateListener) {
        WifiConnectReceiver.wifiSwitchStateListener = wifiSwitchStateListener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            String ssid = WifiHelper.getSsid(context);
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // If no WifiManager or connection info is available, the connected state is left as it
            // is, but the switch listener still runs.
            if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                doWifiConnectOrDisconnect(info.getSupplicantState(), ssid);
            }

            if (wifiSwitchStateListener != null) {
                wifiSwitchStateListener.onWifiStatusChanged();
            }
        }
    }

    private void doWifiConnectOrDisconnect(SupplicantState state, String ssid) {
        if (state == SupplicantState.COMPLETED && !TextUtils.isEmpty(ssid)) {
            doWifiConnect(ssid);
        } else {
            doWifiDisconnect();
        }
    }

    private void doWifiConnect(String ssid) {
        // Example: two COMPLETED broadcasts for abc followed by a DISCONNECTED one give one
        // onWifiConnect(abc) and one onWifiDisconnect. A switch straight to another SSID with no
        // disconnected broadcast in between gives no new connect call.
        if (!WifiHelper.isWifiConnected) {
            if (onConnectListener != null) {
                onConnectListener.onWifiConnect(ssid);
            }
            // Set even when no listener is present, so a listener added later misses the current
            // connection.
            WifiHelper.isWifiConnected = true;
        }
    }

    private void doWifiDisconnect() {
        if (WifiHelper.isWifiConnected) {
            if (onDisconnectListener != null) {
                onDisconnectListener.onWifiDisconnect();
            }
            WifiHelper.isWifiConnected = false;
        }
    }

}
