/*
 * Tracks network changes for a set of observers by pairing a ConnectivityManager network callback
 * with a broadcast receiver for hotspot state changes. Both are registered when the first observer
 * is added and removed when the last one leaves. Every event rebuilds a ConnectStatus through
 * ConnectStatus.create, caches it as the latest status and pushes it to each observer. The hotspot
 * flag in isWifiApEnable is set only by the receiver and read by the network callback.
 */
package com.galdarix.library.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 监听连接和热点状态
 */
public class LollipopNetworkObservingPolicy extends BroadcastReceiver implements NetworkObservingPolicy {

    /**
     * A lost network is re-checked up to three times, 1000 ms apart, before a new status is
     * published.
     */
    private static final int WIFI_SHAKE_ENDURANCE_NUMBER = 3;
    private static final long WIFI_SHAKE_AVOID_TIME = 1000;

    /**
     * Context from the most recent observing call; the network callback builds its statuses with
     * it.
     */
    private Context mContext;
    private List<IConnectStatusObserver> mIConnectStatusObservers;
    private ConnectivityManager mConnectivityManager;
    private ConnectStatus mConnectStatus;
    private int wifiShake = 0;
    private AtomicBoolean isWifiApEnable;

    public LollipopNetworkObservingPolicy() {
        // Copy-on-write list: dispatch loops iterate over a snapshot, so observers may be added or
        // removed during a notification; the same observer added twice is stored, and notified,
        // twice.
        mIConnectStatusObservers = new CopyOnWriteArrayList<>();
        isWifiApEnable = new AtomicBoolean(false);
    }

    @Override
    public synchronized void observing(Context context, IConnectStatusObserver observer) {
        mContext = context;
        mIConnectStatusObservers.add(observer);
        // Only the first observer registers the receiver and the callback; later observers just
        // join the list.
        if (mIConnectStatusObservers.size() == 1) {
            registerReceiver(context);
            mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            NetworkRequest request = builder.build();
            mConnectivityManager.registerNetworkCallback(request, mNetworkCallback);
        }
    }

    private void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        context.registerReceiver(this, intentFilter);
    }

    @Override
    public synchronized void stopObserving(Context context, IConnectStatusObserver observer) {
        // A null context returns before the observer is removed, so that observer stays in the
        // list.
        if (context == null) {
            uSDKLogger.e("stopObserving error context is null");
            return;
        }
        if (mIConnectStatusObservers.isEmpty()) {
            return;
        }
        mIConnectStatusObservers.remove(observer);
        // Last observer gone: both registrations are torn down, and failures are logged rather
        // than thrown.
        if (mIConnectStatusObservers.isEmpty()) {
            unregisterReceiver(context, this);
            tryToUnregisterCallback();
        }
    }

    /**
     * 取消注册的广播
     * @param context
     * @param mNetworkStateReceiver
     */
    private void unregisterReceiver(Context context, BroadcastReceiver mNetworkStateReceiver) {
        try {
            context.unregisterReceiver(mNetworkStateReceiver);
        } catch (Exception e) {
            uSDKLogger.e("could not unregister network callback <%s>", e.getMessage());
        }
    }

    private void tryToUnregisterCallback() {
        try {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        } catch (Exception e) {
            uSDKLogger.e("could not unregister network callback <%s>", e.getMessage());
        }
    }

    private ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            ConnectStatus connectStatus = ConnectStatus.create(mContext, isWifiApEnable.get(), true);
            onNetworkStateChange(connectStatus);
        }

        @Override
        public void onLost(Network network) {
                // Example: a loss seen with wifiShake 0 schedules re-runs that raise it to 1, 2
                // and 3; the run at 3 resets it to 0 and publishes, about 3000 ms after the first
                // loss. The delayed re-runs execute on the main thread.
                if (wifiShake < WIFI_SHAKE_ENDURANCE_NUMBER) {
                    wifiShake++;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> onLost(network), WIFI_SHAKE_AVOID_TIME);
                } else {
                    wifiShake = 0;
                    ConnectStatus connectStatus = ConnectStatus.create(mContext, isWifiApEnable.get(), true);
                    onNetworkStateChange(connectStatus);
                }
        }
    };

    @Override
    public void onNetworkStateChange(ConnectStatus connectStatus) {
        // The status is cached even when null, so getConnectStatus can return null afterwards.
        mConnectStatus = connectStatus;
        if (connectStatus == null) {
            uSDKLogger.e("onNetworkStateChange connectStatus is null");
            return;
        }
        uSDKLogger.d("onNetworkStateChange <%s>", connectStatus.toString());
        if (mIConnectStatusObservers != null) {
            for (IConnectStatusObserver observer : mIConnectStatusObservers) {
                observer.onNetworkStateChange(mConnectStatus);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        uSDKLogger.d("NetworkMonitor onReceive <%s>", intent.getAction());
        // A missing extra reads as 0, which matches neither branch and is ignored.
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        // 13: 热点已开启, 11: 热点已关闭
        if (wifiState == 13) {
            isWifiApEnable.set(true);
            ConnectStatus connectStatus = ConnectStatus.create(context, isWifiApEnable.get(), true);
            onNetworkStateChange(connectStatus);
        } else if (wifiState == 11) {
            isWifiApEnable.set(false);
            ConnectStatus connectStatus =ConnectStatus.create(context, isWifiApEnable.get(), true);
            onNetworkStateChange(connectStatus);
        }
    }

    @Override
    public ConnectStatus getConnectStatus() {
        return mConnectStatus;
    }
}
