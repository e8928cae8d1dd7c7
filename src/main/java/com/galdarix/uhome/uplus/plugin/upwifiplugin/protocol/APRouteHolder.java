/*
 * Binds the whole app process to a Wi-Fi network so its traffic goes over Wi-Fi, and later
 * releases that binding. hold registers a Wi-Fi network callback and keeps the caller's callback
 * in a field. On availability the process is bound to that network, the result is reported once
 * and the field is cleared, so later events rebind without reporting. relieveHold unregisters the
 * same callback object and binds to null to restore default routing. A single instance is created
 * lazily from the application context.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.galdarix.uhome.uplus.plugin.basecore.utils.UpPluginErrors;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.BaseResult;

/**
 * 将进程绑定到已连接的Wi-Fi Network
 */
public class APRouteHolder {

    private ConnectivityManager connectivityManager;

    private OnBaseResultCallback callback;

    /**
     * volatile makes double-checked locking work, so another thread never sees a partly built
     * instance.
     */
    private static volatile APRouteHolder instance;

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static APRouteHolder getInstance(final Context context) {
        if (instance == null) {
            synchronized (APRouteHolder.class) {
                if (instance == null) {
                    instance = new APRouteHolder(context);
                }
            }
        }
        return instance;
    }

    private APRouteHolder(final Context context){
        // The application context is used so the singleton keeps no reference to the caller's
        // Activity or Service.
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void hold(final OnBaseResultCallback callback){
        if (connectivityManager != null) {
            try {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                // Stored before registering, because onAvailable may arrive soon after
                // registration for an already connected Wi-Fi network.
                this.callback = callback;
                // This same networkCallback object must be passed to unregisterNetworkCallback in
                // relieveHold.
                connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
            } catch (Exception e) {
                UpWifiPluginLog.logger().warn("APRouteHolder hold registerNetworkCallback error", e);
                callback.onResult(new BaseResult(UpPluginErrors.ExtraCode.FAILURE, UpPluginErrors.ExtraInfo.FAILURE));
                // Cleared so a late onAvailable cannot report a second result after this failure.
                this.callback = null;
            }
        } else {
            UpWifiPluginLog.logger().warn("APRouteHolder hold connectivityManager is null");
            callback.onResult(new BaseResult(UpPluginErrors.ExtraCode.FAILURE, UpPluginErrors.ExtraInfo.FAILURE));
        }
    }

    public void relieveHold(final OnBaseResultCallback callback){
        if (connectivityManager != null) {
            try {
                // Throws if the callback is not registered; the process binding is then left as it
                // is and failure is reported.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                UpWifiPluginLog.logger().warn("APRouteHolder relieveHold unregisterNetworkCallback error", e);
                callback.onResult(new BaseResult(UpPluginErrors.ExtraCode.FAILURE, UpPluginErrors.ExtraInfo.FAILURE));
                return;
            }
            // Null removes the process binding, so traffic follows the default network again.
            boolean isSuccess = connectivityManager.bindProcessToNetwork(null);
            UpWifiPluginLog.logger().warn("APRouteHolder relieveHold isSuccess = {}", isSuccess);
            callback.onResult(new BaseResult(isSuccess ? "000000" : "900000",
                    isSuccess ? "操作成功" : "操作失败"));
        } else {
            UpWifiPluginLog.logger().warn("APRouteHolder relieveHold is null");
            callback.onResult(new BaseResult(UpPluginErrors.ExtraCode.FAILURE, UpPluginErrors.ExtraInfo.FAILURE));
        }
    }

    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback(){
        @Override
        public void onAvailable(Network network) {
            boolean isSuccess = false;
            if (connectivityManager != null) {
                // Runs on every availability event, so the most recent matching Wi-Fi network ends
                // up bound.
                isSuccess = connectivityManager.bindProcessToNetwork(network);
            }
            UpWifiPluginLog.logger().warn("APRouteHolder hold isSuccess = {}", isSuccess);
            if (callback != null) {
                callback.onResult(new BaseResult(isSuccess ? "000000" : "900000",
                        isSuccess ? "操作成功" : "操作失败"));
                callback = null;
            }
        }
    };
}
