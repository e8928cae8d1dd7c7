/*
 * Process-wide singleton that, while held, binds the whole app process to any Wi-Fi network that
 * becomes available, so its sockets route over Wi-Fi; relieveHold undoes this. hold and
 * relieveHold pass the same callback object, which unregisterNetworkCallback needs in order to
 * find the registration.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

public class APRouteHolder {
    private static volatile APRouteHolder instance;
    /**
     * Static, but set by the private constructor, which runs once through getInstance.
     */
    private static ConnectivityManager connectivityManager;

    public static APRouteHolder getInstance(Context ctx) {
        if (instance == null) {
            synchronized (APRouteHolder.class) {
                if (instance == null) {
                    instance = new APRouteHolder(ctx);
                }
            }
        }
        return instance;
    }

    private APRouteHolder(Context ctx) {
        // Uses the application context, so the singleton does not hold on to the caller's
        // Activity.
        connectivityManager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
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
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }

    public void relieveHold() {
        if (connectivityManager != null) {
            // If unregistering throws, for example when hold was never called, the method returns
            // before clearing the process binding.
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                return;
            }
            connectivityManager.bindProcessToNetwork(null);
        }
    }
}
