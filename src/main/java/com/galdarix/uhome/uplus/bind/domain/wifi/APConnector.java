/*
 * Moves the phone onto a given Wi-Fi network pinned to one BSSID, and reports through an RxJava
 * Observable whether it got there in time. connect checks the current state, registers a
 * network-state receiver, starts an APConnectHolder thread and asks WifiManager to switch. While
 * the phone sits on another SSID, both the receiver and the holder retry. The receiver stops the
 * holder with true once the target SSID is reached, and onAPConnectTimeout then emits the flag,
 * completes the stream and unregisters the receiver. The fields ssid, bssid, emitter and
 * connectThread hold the state of the latest connect call.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class APConnector implements OnAPConnectTimeoutListener, OnAPConnectHoldListener {

    /**
     * Fixed to NONE, so createWifiConfiguration takes its default branch and adds an open network
     * with no key management.
     */
    private static final Security SECURITY = Security.NONE;
    private static final String PASSWORD = "";

    private Context ctx;
    private WifiManager wifiManager;

    /**
     * Lets unregisterAPConnectReceiver skip the call when nothing is registered, since
     * Context.unregisterReceiver throws for a receiver it does not know.
     */
    private AtomicBoolean isRegisterReceiver = new AtomicBoolean(false);

    private APConnectHolder connectThread;
    private SoftAPConnectReceiver receiver;
    private ObservableEmitter<Boolean> emitter;

    private String ssid;
    private String bssid;

    public APConnector(Context ctx) {
        this.ctx = ctx;
        wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {
            throw new NullPointerException("APConnector wifiManager is null!!");
        }
    }

    /**
     * Runs on the holder's thread on each tick the SSID is wrong. It re-applies the stored
     * configuration and reconnects, without disconnecting first.
     */
    @Override
    public void onAPConnectHold() {
        WifiConfiguration wifiConfig = getWifiConfiguration();
        wifiManager.enableNetwork(wifiConfig.networkId, true);
        wifiManager.reconnect();
    }

    /**
     * Runs on the holder's thread after its loop ends. Emitting is skipped if the emitter is null
     * or disposed, but the receiver is unregistered either way.
     */
    @Override
    public void onAPConnectTimeout(boolean isConnect) {
        if (emitter != null && !emitter.isDisposed()) {
            emitter.onNext(isConnect);
            emitter.onComplete();
        }
        unregisterAPConnectReceiver();
    }

    public Observable<Boolean> connect(String ssid, String bssid) {
        // Default of 15 seconds, which the holder turns into 30 half-second ticks.
        return connect(ssid, bssid, 15);
    }

    public Observable<Boolean> connect(String ssid, String bssid, int time) {
        // These fields, not the parameters, feed getWifiConfiguration and the receiver, so another
        // connect call before subscription replaces the target.
        this.ssid = ssid;
        this.bssid = bssid;
        // Nothing runs until subscription, and each subscription repeats the checks and may start
        // another holder thread.
        return Observable.create(emitter -> {
            if (!wifiManager.isWifiEnabled()) {
                emitter.onNext(false);
                emitter.onComplete();
            } else {
                if (WifiHelper.getSsid(ctx).equals(ssid)) {
                    emitter.onNext(true);
                    emitter.onComplete();
                } else {
                    // Saved so onAPConnectTimeout can finish this stream from the holder's thread.
                    this.emitter = emitter;

                    // The receiver and holder are set up before disconnect, so state broadcasts
                    // caused by the switch are seen.
                    registerAPConnectReceiver();

                    connectThread = new APConnectHolder(ctx, ssid, this, this);
                    connectThread.setTimeout(time);
                    Thread loopConnect = new Thread(connectThread);
                    loopConnect.start();

                    // Leaves the current network before the target configuration is enabled;
                    // enableNetwork with true also disables the other saved networks.
                    wifiManager.disconnect();
                    WifiConfiguration wifiConfig = getWifiConfiguration();
                    wifiManager.enableNetwork(wifiConfig.networkId, true);
                    wifiManager.reconnect();
                }
            }
        });
    }

    /**
     * Reuses a saved network with the same SSID or adds a new open one. It then pins that network
     * to bssid and writes it back with updateNetwork before it is enabled.
     */
    private WifiConfiguration getWifiConfiguration() {
        WifiConfiguration config = searchWifiConfiguration();
        if (config == null) {
            config = createWifiConfiguration();
        }
        config.BSSID = bssid;
        wifiManager.updateNetwork(config);
        return config;
    }

    private List<WifiConfiguration> getWifiConfigurationList() {
        List<WifiConfiguration> configurationList = null;
        // A NullPointerException from getConfiguredNetworks is caught and yields null, which the
        // search treats like no match.
        try {
            configurationList = wifiManager.getConfiguredNetworks();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return configurationList;
    }


    private WifiConfiguration searchWifiConfiguration() {
        List<WifiConfiguration> configurationList = getWifiConfigurationList();
        if (configurationList != null) {
            // Saved configurations hold SSIDs inside double quotes, so an ssid of abc is matched
            // against "abc" with its quotes.
            String auSsid = "\"" + ssid + "\"";
            for (WifiConfiguration config : configurationList) {
                if (TextUtils.equals(config.SSID, auSsid)) {
                    return config;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    private WifiConfiguration createWifiConfiguration() {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + ssid + "\"";

        switch (SECURITY) {
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WEP:
                config.hiddenSSID = true;
                config.wepKeys[0] = "\"" + PASSWORD + "\"";
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepTxKeyIndex = 0;
                break;
            case WPA:
                config.hiddenSSID = true;
                config.preSharedKey = "\"" + PASSWORD + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                break;
        }

        // addNetwork returns the new network id, or -1 when the system refuses it, and
        // enableNetwork is later called with this id.
        config.networkId = wifiManager.addNetwork(config);
        return config;
    }

    private void registerAPConnectReceiver() {
        BindProtocolKt.getLoggerClient().info("BindingDevice APConnector register={}", WifiManager.NETWORK_STATE_CHANGED_ACTION);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        receiver = new SoftAPConnectReceiver();
        this.ctx.registerReceiver(receiver, intentFilter);
        setRegisterAPConnectReceiver(true);
    }

    private void unregisterAPConnectReceiver() {
        if (isRegisterAPConnectReceiver()) {
            BindProtocolKt.getLoggerClient().info("BindingDevice APConnector unregister={}", WifiManager.NETWORK_STATE_CHANGED_ACTION);
            // The flag is cleared before unregisterReceiver, so a repeated call returns without
            // unregistering again.
            setRegisterAPConnectReceiver(false);
            this.ctx.unregisterReceiver(receiver);
        }
    }

    private boolean isRegisterAPConnectReceiver() {
        return isRegisterReceiver.get();
    }

    private void setRegisterAPConnectReceiver(boolean isRegisterReceiver) {
        this.isRegisterReceiver.set(isRegisterReceiver);
    }

    /**
     * Acts on each network-state broadcast that shows a finished association with a non-empty
     * SSID. The target SSID stops the holder with true, so the stream emits true. Any other SSID
     * triggers a disconnect and another attempt at the target.
     */
    private class SoftAPConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String currentSsid = WifiHelper.getSsid(ctx);
            if (wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED && !TextUtils.isEmpty(currentSsid)) {
                if (TextUtils.equals(APConnector.this.ssid, currentSsid)) {
                    connectThread.stop(true);
                } else {
                    wifiManager.disconnect();
                    WifiConfiguration wifiConfig = getWifiConfiguration();
                    wifiManager.enableNetwork(wifiConfig.networkId, true);
                    wifiManager.reconnect();
                }
            }
        }
    }

}
