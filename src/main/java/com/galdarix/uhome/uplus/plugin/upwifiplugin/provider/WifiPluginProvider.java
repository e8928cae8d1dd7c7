/*
 * Gathers the platform services the Wi-Fi plugin depends on behind one interface. These cover
 * reading the connected network, switch state and settings navigation, connecting and
 * disconnecting, binding traffic to Wi-Fi or back to the default network, permissions, broadcast
 * receivers and a timer. Most state-changing operations report back through the callback passed to
 * each call rather than a return value. WifiUtil gets its WifiManager and ConnectivityManager only
 * through this interface, via the provider held by UpWifiPluginManager, so an implementation
 * decides where those services come from.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.provider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.ProtocolType;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.RouterInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnBaseResultCallback;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnJumpSettingPageCallBack;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnSwitchEnableCallback;
import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.PermissionCallBack;

import io.reactivex.Observable;

import java.util.EnumSet;

/**
 * 需要提供的SDK依赖
 */

public interface WifiPluginProvider {

    /**
     * Returns the platform WifiInfo type, which differs from the plugin's own WiFiInfo model taken
     * by connectByWiFiInfo.
     */
    WifiInfo getConnectedWifiInfo(Context context);

    RouterInfo getMobileNetworkConfigurableInfo();

    void isSwitchEnable(ProtocolType protocolType, OnSwitchEnableCallback onSwitchEnableCallback);

    void turnOnSwitch(Activity activity, ProtocolType protocolType, int requestCode, OnBaseResultCallback onBaseResultCallback);

    void jumpToSettingPage(Activity activity, ProtocolType protocolType, OnJumpSettingPageCallBack onJumpSettingPageCallBack);

    void connectByWiFiInfo(WiFiInfo wiFiInfo, OnBaseResultCallback onBaseResultCallback);

    void disconnectWiFi(OnBaseResultCallback onBaseResultCallback);

    void forceUseWiFiNet(OnBaseResultCallback onBaseResultCallback);

    void recoverDefaultNet(OnBaseResultCallback onBaseResultCallback);

    void checkPermission(EnumSet<Permission> permissions, Activity activity, PermissionCallBack callBack);

    void requestPermission(EnumSet<Permission> permissions, Activity activity, PermissionCallBack callBack);

    boolean isCaptivePortalWifi();

    int getNetWorkType();


    /**
     * WifiUtil.isWifiEnabled accepts a null result here and treats it as Wi-Fi switched off.
     */
    WifiManager getSysWifiManager(Context context);

    /**
     * WifiUtil and TraceUtil call getActiveNetworkInfo directly on the returned manager, so
     * callers expect a non-null instance.
     */
    ConnectivityManager getSysConnectManager(Context context);

    void registerReceiver(BroadcastReceiver receiver, Context context, IntentFilter filter);

    void unregisterReceiver(BroadcastReceiver receiver, Context context);

    Observable<Long> startTimer(int delay);

    int queryIntentActivities(Context context, Intent intent);

}
