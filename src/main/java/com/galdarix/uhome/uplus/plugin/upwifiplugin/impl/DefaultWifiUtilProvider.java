/*
 * Implements WifiPluginProvider with no state of its own, passing each call on to a shared
 * component. Permission requests and checks go to the PermissionManager singleton. Service
 * lookups, activity queries and receiver registration call Android APIs directly. Switch, connect
 * and network-config queries go to the UpWifiPluginManager singleton and its config objects.
 * Pinning traffic to Wi-Fi and releasing it both go through an APRouteHolder built from the
 * plugin's app context, so forceUseWiFiNet and recoverDefaultNet work as a pair.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.ProtocolType;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.RouterInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.APRouteHolder;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnBaseResultCallback;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnJumpSettingPageCallBack;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnSwitchEnableCallback;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.provider.WifiPluginProvider;
import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.PermissionCallBack;
import com.galdarix.uhome.uppermission.PermissionManager;

import io.reactivex.Observable;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

public class DefaultWifiUtilProvider implements WifiPluginProvider {

    @Override
    public void requestPermission(EnumSet<Permission> permissions,
                                  Activity context,
                                  PermissionCallBack permissionCallBack) {
        PermissionManager.getInstance().requestPermission(context, permissions, permissionCallBack);
    }

    @Override
    public void checkPermission(EnumSet<Permission> permissions,
                                Activity context,
                                PermissionCallBack permissionCallBack) {
        PermissionManager.getInstance().checkPermission(context, permissions, permissionCallBack);
    }

    /**
     * 获取当前连接的wifi信息
     *
     * @param context 上下文
     */
    @Override
    public WifiInfo getConnectedWifiInfo(Context context) {
        // Reads the current system connection through getSysWifiManager, so it uses the same
        // application-context lookup.
        return this.getSysWifiManager(context).getConnectionInfo();
    }

    @Override
    public WifiManager getSysWifiManager(Context context) {
        // Looks the service up from the application context rather than the passed one, so the
        // returned manager is not tied to a caller's Activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public ConnectivityManager getSysConnectManager(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public int queryIntentActivities(Context context, Intent intent) {
        // Returns the number of activities that can handle the intent. MATCH_DEFAULT_ONLY counts
        // only those declaring the default category, so 0 means startActivity with this intent has
        // no target.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size();
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, Context context, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver, Context context) {
        // Exceptions, such as unregistering a receiver that was never registered, are printed and
        // swallowed, so calling this twice is harmless.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Observable<Long> startTimer(int delay) {
        // The delay is in seconds: startTimer(5) emits a single 0L after five seconds and then
        // completes.
        return Observable.timer(delay, TimeUnit.SECONDS);
    }

    @Override
    public void isSwitchEnable(ProtocolType type, OnSwitchEnableCallback callback) {
        UpWifiPluginManager.getInstance().isSwitchEnable(type, callback);
    }

    @Override
    public void turnOnSwitch(Activity context, ProtocolType type, int extraCode, OnBaseResultCallback callback) {
        UpWifiPluginManager.getInstance().turnOnSwitch(context, type, extraCode, callback);
    }

    @Override
    public void jumpToSettingPage(Activity context, ProtocolType type, OnJumpSettingPageCallBack callback) {
        UpWifiPluginManager.getInstance().jumpToSettingPage(context, type, callback);
    }

    @Override
    public void connectByWiFiInfo(WiFiInfo wifiInfo, OnBaseResultCallback callback) {
        UpWifiPluginManager.getInstance().connectByWiFiInfo(wifiInfo, callback);
    }

    @Override
    public void disconnectWiFi(OnBaseResultCallback callback) {
        UpWifiPluginManager.getInstance().disconnectWiFi(callback);
    }

    @Override
    public RouterInfo getMobileNetworkConfigurableInfo() {
        // Read from the manager's common protocol config on each call; nothing is cached here.
        return UpWifiPluginManager.getInstance().getCommonProtocolConfig().getMobileNetworkConfigurableInfo();
    }

    @Override
    public int getNetWorkType() {
        return UpWifiPluginManager.getInstance().getCommonProtocolConfig().getNetWorkType();
    }

    @Override
    public boolean isCaptivePortalWifi() {
        // Comes from the Wi-Fi protocol config, not the common config used by the two getters
        // above.
        return UpWifiPluginManager.getInstance().getWifiProtocolConfig().isCaptivePortalWifi();
    }

    @Override
    public void forceUseWiFiNet(OnBaseResultCallback resultCallback) {
        // The holder is fetched with the plugin's application context from the network-config
        // delegate. recoverDefaultNet reverses this with relieveHold on a holder obtained the same
        // way, and each reports through its callback.
        APRouteHolder.getInstance(UpWifiPluginManager.getInstance().getNetworkConfigDelegate().getAppContext().getContext()).hold(resultCallback);
    }

    @Override
    public void recoverDefaultNet(OnBaseResultCallback resultCallback) {
        APRouteHolder.getInstance(UpWifiPluginManager.getInstance().getNetworkConfigDelegate().getAppContext().getContext()).relieveHold(resultCallback);
    }
}
