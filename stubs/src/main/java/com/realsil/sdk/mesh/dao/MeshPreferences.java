/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): MeshPreferences,
 * which keeps the current, previous and last disconnected proxy node in shared preferences.
 */
package com.realsil.sdk.mesh.dao;

import android.content.Context;
import android.content.SharedPreferences;

public final class MeshPreferences {
    private static final String NAME = "rtk_mesh_preferences";
    private static final String KEY_PROXY = "proxy_device";
    private static final String KEY_PREVIOUS_PROXY = "previous_proxy_device";
    private static final String KEY_DISCONNECT_PROXY = "disconnect_proxy_device";
    private static volatile String proxyDevice;

    private MeshPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getProxyDevice() {
        return proxyDevice;
    }

    public static void setProxyDevice(Context context, String address) {
        proxyDevice = address;
        prefs(context).edit().putString(KEY_PROXY, address).apply();
    }

    public static String getPreviousProxyDevice(Context context) {
        return prefs(context).getString(KEY_PREVIOUS_PROXY, null);
    }

    public static void setPreviousProxyDevice(Context context, String address) {
        prefs(context).edit().putString(KEY_PREVIOUS_PROXY, address).apply();
    }

    public static void setDisconnectProxyDevice(Context context, String address) {
        prefs(context).edit().putString(KEY_DISCONNECT_PROXY, address).apply();
    }
}
