/*
 * Joins the phone to a given access point and reports the outcome as an RxJava
 * Observable<Boolean>. connect registers a network-state receiver and starts an APConnectHolder
 * thread as a watchdog. It then switches Wi-Fi to a saved or newly added configuration for the
 * SSID. The receiver stops the holder with true once the target SSID is joined, and re-enables the
 * target when another network finishes joining; the holder also retries on its own ticks. When the
 * holder ends, onAPConnectTimeout emits its result, completes and unregisters the receiver.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.galdarix.uhome.uplus.bind.domain.wifi.OnAPConnectHoldListener;
import com.galdarix.uhome.uplus.bind.domain.wifi.OnAPConnectTimeoutListener;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.Security;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;

public class APConnector implements APConnectorProvider, OnAPConnectTimeoutListener, OnAPConnectHoldListener{
    /**
     * Also the minimum: shorter timeouts passed to connect are raised to this many seconds.
     */
    private static final int DEFAULT_TIMEOUT = 15;
    private final Context ctx;
    private final WifiManager wifiManager;
    private final String ssid;
    private final String bssid;
    private final String password;
    private final Security security;
    private SoftAPConnectReceiver receiver;
    /**
     * Shared with the receiver, which calls stop(true) on it once the target SSID is joined.
     */
    private APConnectHolder connectThread;
    /**
     * Kept so that the holder thread's timeout callback can finish the Observable created in
     * connect.
     */
    private ObservableEmitter<Boolean> emitter;
    /** 当前接收器注册状态*/
    private boolean isRegisterReceiver;

    public APConnector(Context ctx, String ssid) {
        // Open network: no BSSID or password, and Security.NONE takes the default branch of
        // createWifiConfiguration.
        this(ctx, ssid, "", "", Security.NONE);
    }

    // use pwd direct connect ssid
    public APConnector(Context ctx, String ssid, String bssid, String pwd, Security security) {
        this.ctx = ctx;
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = pwd;
        this.security = security;
        this.wifiManager = UpWifiPluginManager.getInstance().getNetworkConfigDelegate().getSysWifiManager();
        // Fails at construction so later methods can use wifiManager without null checks.
        if (wifiManager == null) {
            throw new NullPointerException("APConnector wifiManager is null!!");
        }
    }

    @Override
    public void onAPConnectHold() {
        // Called from the holder thread on each 500 ms tick while the phone is on another SSID.
        // Unlike connect and the receiver, it reconnects without disconnecting first.
        WifiConfiguration wifiConfiguration = getWifiConfiguration();
        wifiManager.enableNetwork(wifiConfiguration.networkId, true);
        wifiManager.reconnect();
    }

    @Override
    public void onAPConnectTimeout(boolean result) {
        // 执行输出操作并完成
        if(emitter != null && !emitter.isDisposed()){
            emitter.onNext(result);
            emitter.onComplete();
        }
        unregisterAPConnectReceiver();
    }

    @Override
    public Observable<Boolean> connect() {
        return this.connect(DEFAULT_TIMEOUT);
    }

    @Override
    public Observable<Boolean> connect(int timeout) {
        return Observable.create(
            emitter -> {
                // Two early exits need no receiver or thread: Wi-Fi off emits false, and already
                // being on the target SSID emits true.
                if (!this.wifiManager.isWifiEnabled()) {
                    emitter.onNext(false);
                    emitter.onComplete();
                    return;
                }else if(WifiProtocolConfig.getCurrentSsid().equals(this.ssid)){
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                this.registerAPConnectReceiver();
                connectThread = new APConnectHolder(ctx, ssid, this, this);
                // Clamped to at least DEFAULT_TIMEOUT seconds: connect(10) waits 15 s (30 ticks)
                // and connect(20) waits 20 s (40 ticks).
                connectThread.setTimeout(timeout > DEFAULT_TIMEOUT ? timeout : DEFAULT_TIMEOUT);
                new Thread(this.connectThread,"binding_APConnect").start();
                // The current network is dropped before the target is enabled; enableNetwork with
                // true also disables the other saved networks.
                this.wifiManager.disconnect();
                WifiConfiguration conf = this.getWifiConfiguration();
                this.wifiManager.enableNetwork(conf.networkId, true);
                this.wifiManager.reconnect();
                this.emitter = emitter;
        });
    }

    @Override
    public void removeWifiConfiguration() {
        // Does nothing when no saved configuration matches the SSID.
        WifiConfiguration configuration = searchWifiConfiguration();
        if (configuration != null) {
            this.wifiManager.removeNetwork(configuration.networkId);
        }
    }

    private WifiConfiguration getWifiConfiguration() {
        WifiConfiguration wifiConfiguration = searchWifiConfiguration();
        if (wifiConfiguration == null) {
            // No saved entry exists for the SSID, so one is built and added with this connector's
            // password and security.
            wifiConfiguration = createWifiConfiguration();

        }

        // Set after lookup or creation and saved, so the phone joins this connector's BSSID.
        wifiConfiguration.BSSID = this.bssid;
        this.wifiManager.updateNetwork(wifiConfiguration);
        return wifiConfiguration;
    }

    /**
     * Any RuntimeException from getConfiguredNetworks is printed and gives null.
     * searchWifiConfiguration treats that as no match, so getWifiConfiguration adds a new entry.
     */
    private List<WifiConfiguration> getWifiConfigurationList() {
        /** 存储wifi配置列表 */
        List<WifiConfiguration> wifiConfigurationList = null;
        try {
            wifiConfigurationList = this.wifiManager.getConfiguredNetworks();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return wifiConfigurationList;
    }

    private WifiConfiguration searchWifiConfiguration(){
        List<WifiConfiguration> wifiConfigurationList = getWifiConfigurationList();
        if(wifiConfigurationList != null){
            // Saved configurations hold the SSID inside double quotes, so the name is wrapped
            // before comparing: an SSID abc is matched as "abc" with the quotes included.
            String ssid = "\"" + this.ssid + "\"";
            for (WifiConfiguration config : wifiConfigurationList) {
                if (TextUtils.equals(config.SSID, ssid)) {
                    // The first match wins; any later entry with the same SSID is ignored.
                    return config;
                }
            }
        }
        return null;

    }

    private WifiConfiguration createWifiConfiguration() {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // The allowed bit sets are cleared so that only the bits chosen below for the security
        // type end up set.
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();
        wifiConfiguration.SSID = "\"" + this.ssid + "\"";
        // A null security is handled like NONE, EAP or ERROR: only key-management bit 0 is set and
        // no password is stored.
        if (this.security != null) {
            switch (this.security) {
                case WEP:
                    wifiConfiguration.hiddenSSID = true;
                    // WEP keeps the quoted password in key slot 0 and transmits with that slot;
                    // the WEP and WPA branches also mark the SSID hidden.
                    wifiConfiguration.wepKeys[0] = "\"" + this.password + "\"";
                    wifiConfiguration.allowedAuthAlgorithms.set(1);
                    wifiConfiguration.allowedGroupCiphers.set(3);
                    wifiConfiguration.allowedGroupCiphers.set(2);
                    wifiConfiguration.allowedGroupCiphers.set(0);
                    wifiConfiguration.allowedGroupCiphers.set(1);
                    wifiConfiguration.allowedKeyManagement.set(0);
                    wifiConfiguration.wepTxKeyIndex = 0;
                    break;
                case WPA:
                    wifiConfiguration.hiddenSSID = true;
                    wifiConfiguration.preSharedKey = "\"" + this.password + "\"";
                    wifiConfiguration.allowedKeyManagement.set(1);
                    wifiConfiguration.allowedAuthAlgorithms.set(0);
                    wifiConfiguration.allowedGroupCiphers.set(2);
                    wifiConfiguration.allowedGroupCiphers.set(3);
                    wifiConfiguration.allowedPairwiseCiphers.set(1);
                    wifiConfiguration.allowedPairwiseCiphers.set(2);
                    break;
                case EAP:
                default:
                    wifiConfiguration.allowedKeyManagement.set(0);
                    break;
            }
        } else {
            wifiConfiguration.allowedKeyManagement.set(0);
        }

        // addNetwork returns the new id, or -1 if the system rejects the configuration;
        // enableNetwork later receives that id as is.
        wifiConfiguration.networkId = this.wifiManager.addNetwork(wifiConfiguration);
        return wifiConfiguration;
    }

    /** 注册app 热点连接接收器*/
    private synchronized void registerAPConnectReceiver(){
        // The flag stops repeated connect calls from registering a second receiver, and it is set
        // even when registerReceiver throws.
        if(!isRegisterAPConnectReceiver()){
            String action = WifiManager.NETWORK_STATE_CHANGED_ACTION;
            UpWifiPluginLog.logger().debug("NetworkConfig APConnector register={}", action);
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            receiver = new SoftAPConnectReceiver();
            try{
                ctx.registerReceiver(receiver, filter);
            }catch (IllegalArgumentException e){
                UpWifiPluginLog.logger().debug("NetworkConfig APConnector register err={}", e.getMessage());
            }
            setRegisterAPConnectReceiver(true);
        }
    }

    /**取消注册app 热点连接接收器*/
    private synchronized void unregisterAPConnectReceiver(){
        // Unregister runs on the holder thread through onAPConnectTimeout, while register runs on
        // the subscribing thread, so both synchronize on this connector. The flag is cleared even
        // if unregistering throws.
        if(isRegisterAPConnectReceiver()){
            UpWifiPluginLog.logger().debug("NetworkConfig APConnector unregister={}", WifiManager.NETWORK_STATE_CHANGED_ACTION);
            try{
                ctx.unregisterReceiver(receiver);
            }catch (IllegalArgumentException e){
                UpWifiPluginLog.logger().debug("NetworkConfig APConnector unregister err={}", e.getMessage());
            }
            setRegisterAPConnectReceiver(false);
        }
    }

    private boolean isRegisterAPConnectReceiver(){
        return this.isRegisterReceiver;
    }

    private void setRegisterAPConnectReceiver(boolean flag){
        this.isRegisterReceiver = flag;
    }

    /**
     * 连接热点接收器，主动接受监听热点连接情况
     */
    private class SoftAPConnectReceiver extends BroadcastReceiver {
        public SoftAPConnectReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String connSSID;
            WifiInfo wifiInfo;

            // From Android 10 on, the current SSID cannot be read without fine location
            // permission, so broadcasts are ignored and only the holder's ticks drive retries.
            boolean havaLocationPermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !havaLocationPermission) {
                return;
            }
            connSSID = WifiProtocolConfig.getCurrentSsid();
            wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return;
            }

            // Acts only once association has completed on a named network; intermediate supplicant
            // states are skipped.
            if ((wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) && !TextUtils.isEmpty(connSSID)) {
                if (TextUtils.equals(ssid, connSSID)) {
                    // Ends the holder's loop with success, and the holder then calls
                    // onAPConnectTimeout(true).
                    connectThread.stop(true);
                }else{
                    // 断网，重连操作
                    wifiManager.disconnect();
                    // Another network finished joining, so the target configuration is looked up
                    // again, its BSSID reapplied and the target re-enabled.
                    WifiConfiguration conf = getWifiConfiguration();
                    wifiManager.enableNetwork(conf.networkId, true);
                    wifiManager.reconnect();
                }
            }
        }
    }

}
