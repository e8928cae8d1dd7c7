/*
 * Keeps one process-wide listener on the system's default network and relays every event to a
 * shared set of caller-supplied NetworkCallbacks. The holder class creates the instance on the
 * first getInstance call, and the constructor registers the single default-network callback at
 * that moment. Callers join or leave with addNetworkCallback and removeNetworkCallback; each
 * relayed event goes to whoever is in the set at dispatch time. isNetworkAvailable is a separate
 * one-off query of the active network. The application context from AppContext must already be set
 * when getInstance is first called.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upuserdomain.singleclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galdarix.uhome.upbase.AppContext;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络监听管理器
 */
public class NetworkManager {

    private static final String TAG = "NetworkManager";

    /**
     * The set is backed by a ConcurrentHashMap, so adding or removing listeners from other threads
     * while an event is being relayed does not throw ConcurrentModificationException. Adding the
     * same callback instance twice stores it only once.
     */
    final Set<ConnectivityManager.NetworkCallback> callbacks = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public static NetworkManager getInstance() {
        return Instance.MANAGER;
    }

    private NetworkManager() {

        // If ConnectivityManager is unavailable, the constructor returns without registering
        // anything. The instance still exists, but callbacks added later never receive events.
        ConnectivityManager connectivityManager = getConnectivityManager();
        if (connectivityManager == null) {
            Log.d(TAG, "NetworkManager: System service is null: ConnectivityManager");
            return;
        }

        // Each system event is forwarded unchanged to every listener in the set, on the thread
        // ConnectivityManager delivers on. Only onAvailable and onCapabilitiesChanged are also
        // logged, with a transport label.
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                Log.d(TAG, "onAvailable: " + getNetworkType(network));
                for(ConnectivityManager.NetworkCallback nc : callbacks) {
                    nc.onAvailable(network);
                }
            }

            @Override
            public void onLost(@NonNull Network network) {
                for(ConnectivityManager.NetworkCallback nc : callbacks) {
                    nc.onLost(network);
                }
            }

            @Override
            public void onLosing(@NonNull Network network, int maxMsToLive) {
                for(ConnectivityManager.NetworkCallback nc : callbacks) {
                    nc.onLosing(network, maxMsToLive);
                }
            }

            @Override
            public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                Log.d(TAG, "onCapabilitiesChanged: " + getNetworkType(networkCapabilities));
                for(ConnectivityManager.NetworkCallback nc : callbacks) {
                    nc.onCapabilitiesChanged(network, networkCapabilities);
                }
            }

            @Override
            public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                for(ConnectivityManager.NetworkCallback nc : callbacks) {
                    nc.onLinkPropertiesChanged(network, linkProperties);
                }
            }

            @Override
            public void onUnavailable() {
                for(ConnectivityManager.NetworkCallback nc : callbacks) {
                    nc.onUnavailable();
                }
            }
        });
    }

    public void addNetworkCallback(ConnectivityManager.NetworkCallback callback) {
        this.callbacks.add(callback);
    }

    public void removeNetworkCallback(ConnectivityManager.NetworkCallback callback) {
        this.callbacks.remove(callback);
    }

    /**
     * This overload is used only for logging. A null ConnectivityManager or any failed lookup is
     * caught and reported as "Unknown" instead of throwing.
     */
    private String getNetworkType(Network network) {
        try {
            return getNetworkType(getConnectivityManager().getNetworkCapabilities(network));
        } catch (Exception e) {
            return "Unknown";
        }
    }

    private String getNetworkType(NetworkCapabilities networkCapabilities) {

        if (networkCapabilities != null) {
            // Wi-Fi is tested before cellular, so a network that reports both transports is
            // labelled "Wifi". A network with neither is labelled "Other".
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "Wifi";
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "Cellular";
            } else {
                return "Other";
            }
        } else {
            return "Unknown";
        }
    }

    /**
     * Returns true only when active network info exists and reports connected or connecting. A
     * missing ConnectivityManager or no active network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = getConnectivityManager();
        NetworkInfo netInfo = null;
        if (connectivityManager != null) {
            netInfo = connectivityManager.getActiveNetworkInfo();
        }
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    private ConnectivityManager getConnectivityManager() {
        return ContextCompat.getSystemService(getContext(), ConnectivityManager.class);
    }

    private Context getContext() {
        return AppContext.getContext();
    }

    private static class Instance {
        private static final NetworkManager MANAGER = new NetworkManager();
    }
}
