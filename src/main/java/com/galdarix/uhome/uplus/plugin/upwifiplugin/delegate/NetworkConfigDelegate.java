/*
 * A singleton created on first use that gives the Wi-Fi plugin access to the application context
 * and shared system services. Context lookups go through PackAppContext, which reads the app-wide
 * context on each call. The permission and Bluetooth providers are created on first request and
 * then reused. An AP connector is built anew on every call from the given MAC address, SSID,
 * password and security type.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.delegate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.impl.BluetoothAdapterProviderImpl;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.impl.PermissionProviderImpl;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.Security;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.APConnector;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.APConnectorProvider;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.provider.BluetoothAdapterProvider;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.provider.PermissionProvider;

import java.util.List;

/**
 * 作用：配网代理类，提供各组件共享的数据及方法
 */
public class NetworkConfigDelegate {
    private AppContextDelegate packAppContext = new PackAppContext();

    private static NetworkConfigDelegate networkConfigDelegate;

    private PermissionProvider permissionProvider;
    private BluetoothAdapterProvider bluetoothAdapterProvider;
    private APConnectorProvider apConnectorProvider;

    /**
     * Created on the first call and returned unchanged on later calls.
     */
    public static NetworkConfigDelegate getInstance() {
        if (networkConfigDelegate == null) {
            networkConfigDelegate = new NetworkConfigDelegate();
        }
        return networkConfigDelegate;
    }

    /**
     * Counts the activities that can handle the intent with MATCH_DEFAULT_ONLY; for example, 0
     * means no activity can handle it.
     */
    public int queryIntentActivities(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfos.size();
    }

    public int getLocationMode() {
        try {
            // If the location-mode setting is missing, the stack trace is printed and 0 is
            // returned.
            return Settings.Secure.getInt(getAppContext().getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public WifiManager getSysWifiManager() {
        // Asks the application context for WIFI_SERVICE and casts the result to WifiManager.
        return (WifiManager) getAppContext().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public AppContextDelegate getAppContext() {
        return packAppContext;
    }

    public PermissionProvider getPermissionProvider() {
        if (null == permissionProvider) {
            permissionProvider = new PermissionProviderImpl();
        }
        return permissionProvider;
    }

    public BluetoothAdapterProvider getBluetoothAdapterProvider() {
        if (null == bluetoothAdapterProvider) {
            bluetoothAdapterProvider = new BluetoothAdapterProviderImpl();
        }
        return bluetoothAdapterProvider;
    }

    public APConnectorProvider getAPConnectorProvider(String macAddress, String ssid, String pwd, Security securityType) {
        // Each call replaces the stored connector, so the field always holds the most recently
        // built one.
        apConnectorProvider = new APConnector(getAppContext().getContext(), macAddress, ssid, pwd, securityType);
        return apConnectorProvider;
    }
}
