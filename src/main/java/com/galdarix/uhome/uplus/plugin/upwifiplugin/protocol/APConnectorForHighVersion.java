/*
 * Connects the phone to a given Wi-Fi access point on Android Q and later and reports the outcome
 * as a one-shot Observable of Boolean. connectAP first compares the current SSID and emits true at
 * once on a match. Otherwise it files a Wi-Fi network request with the shared singleton as
 * callback and stores the emitter in a static field. onAvailable then emits true and onUnavailable
 * emits false, each completing the stream. disconnectAP unregisters the callback, which gives up
 * the requested network.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper;
import com.galdarix.uhome.uplus.plugin.basecore.utils.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * 安卓系统不低于Q时连接ssid
 */
public class APConnectorForHighVersion extends ConnectivityManager.NetworkCallback {


    /**
     * Default timeout in seconds; connectAP multiplies its timeout by 1000, so 15 becomes 15000
     * ms.
     */
    public static final int CONNECT_AP_DEFAULT_TIMEOUT = 15;

    private static ConnectivityManager connectivityManager;

    /**
     * Shared by every call: each subscription overwrites it, so the callbacks report only to the
     * latest connectAP subscriber.
     */
    private static ObservableEmitter<Boolean> emitter;

    public static APConnectorForHighVersion getInstance() {
        return Singleton.instance;
    }

    public Observable<Boolean> connectAP(Context context, String ssid, String bssid, String password, int timeout) {
        Log.logger().debug("BindingDevice NewAPConnector connect ssid=" + ssid + ", bssid = " + bssid);
        // Set when connectAP is called rather than on subscription, so disconnectAP can reach it
        // once any connect has been requested.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return Observable.create(emitter -> {
            if (WifiHelper.getSsid(context).equals(ssid)) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            // WifiNetworkSpecifier exists only from Q.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                        .setSsid(ssid)
                        .setWpa2Passphrase(password)
                        .build();
                // Internet capability is removed so an access point with no upstream internet
                // still satisfies the request.
                NetworkRequest request = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .setNetworkSpecifier(wifiNetworkSpecifier)
                        .build();
                // Given a timeout, the system calls onUnavailable when no matching network appears
                // in time, which emits false.
                connectivityManager.requestNetwork(request, this, timeout * 1000);
            }
            APConnectorForHighVersion.emitter = emitter;
        });
    }

    public void disconnectAP(){
        Log.logger().debug("BindingDevice NewAPConnector disconnectAP");
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(this);
        }
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Log.logger().debug("BindingDevice NewAPConnector onAvailable");
        // Skips a callback that arrives with no stored emitter or after the subscriber has
        // disposed.
        if (emitter == null || emitter.isDisposed()) {
            return;
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        Log.logger().debug("BindingDevice NewAPConnector onUnavailable");
        if (emitter == null || emitter.isDisposed()) {
            return;
        }
        emitter.onNext(false);
        emitter.onComplete();
    }

    private static final class Singleton {

        private static final APConnectorForHighVersion instance = new APConnectorForHighVersion();
    }
}
