/*
 * Holds a process-wide singleton that pins the app's network traffic to Wi-Fi. hold registers a
 * callback for networks with Wi-Fi transport, and each time one becomes available the whole
 * process is bound to it. relieveHold unregisters that callback and binds the process back to
 * null, which restores default routing, so each hold call should be paired with relieveHold.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

public class APRouteHolder {

    private static volatile APRouteHolder instance;

    /**
     * Double-checked locking on the volatile field builds one instance. Only the first caller's
     * context is used; later context arguments are ignored.
     */
    public static APRouteHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (APRouteHolder.class) {
                if (instance == null) {
                    instance = new APRouteHolder(context);
                }
            }
        }
        return instance;
    }

    private ConnectivityManager connectivityManager;

    private APRouteHolder(Context context){
        // The application context is used so that no activity context is retained by the
        // singleton.
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            if (connectivityManager != null) {
                connectivityManager.bindProcessToNetwork(network);
            }
        }
    };

    public void hold() {
        if (connectivityManager != null) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // 只请求使用WIFI网络 需要其他网络，可以直接NetworkRequest.Builder()
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // 注册回调监听
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }

    /**
     * If unregistering throws, for example because hold was never called, the method returns early
     * and leaves any process binding in place.
     */
    public void relieveHold() {
        if (connectivityManager != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                return;
            }
            connectivityManager.bindProcessToNetwork(null);
        }
    }
}
