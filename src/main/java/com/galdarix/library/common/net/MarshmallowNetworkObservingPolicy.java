/*
 * Publishes network changes to registered observers like the Lollipop policy, with two
 * differences. Its network request is limited to networks offering internet access that are not
 * restricted. Its receiver also listens for device idle mode and Wi-Fi on/off changes. Network
 * callback events, hotspot changes and entering idle mode each rebuild a ConnectStatus, cache it
 * and push it to every observer. Wi-Fi on/off changes are instead mapped to a WifiState and sent
 * through onWifiStateChange. The first observer registers everything, and removing the last one
 * undoes it.
 */
package com.galdarix.library.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 监听连接、热点、wifi开关和设备空闲状态
 *
 */
public class MarshmallowNetworkObservingPolicy extends BroadcastReceiver implements NetworkObservingPolicy {

    /**
     * Retry budget and delay for onLost: three re-checks 1000 ms apart before a loss is reported.
     */
    private static final int WIFI_SHAKE_ENDURANCE_NUMBER = 3;
    private static final long WIFI_SHAKE_AVOID_TIME = 1000;

    /**
     * Latest context passed to observing; the callback builds statuses with it and the receiver is
     * later unregistered from it.
     */
    private Context mContext;
    private List<IConnectStatusObserver> mIConnectStatusObservers;
    private ConnectivityManager mConnectivityManager;
    private ConnectStatus mConnectStatus;

    private AtomicBoolean isWifiApEnable;
    private int wifiShake = 0;

    public MarshmallowNetworkObservingPolicy() {
        mIConnectStatusObservers = new CopyOnWriteArrayList<>();
        isWifiApEnable = new AtomicBoolean(false);
    }

    @Override
    public synchronized void observing(Context context, IConnectStatusObserver observer) {
        mContext = context;
        mIConnectStatusObservers.add(observer);
        // Looked up on every call, not only the first, so it follows the latest context.
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mIConnectStatusObservers.size() == 1) {
            registerReceiver(context);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Only networks that provide internet access and are not restricted trigger
            // onAvailable and onLost.
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
            NetworkRequest request = builder.build();
            // A failed callback registration is only printed; the receiver registered just above
            // stays active.
            try {
                mConnectivityManager.registerNetworkCallback(request, mNetworkCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerReceiver(Context context) {
        IntentFilter mIntentFilter = new IntentFilter();
        // 添加设备空闲、wifi热点和wifi开关状态检测
        mIntentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        mIntentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(this, mIntentFilter);
    }

    @Override
    public synchronized void stopObserving(Context context, IConnectStatusObserver observer) {
        if (context == null) {
            uSDKLogger.e("stopObserving error context is null");
            return;
        }
        if (mIConnectStatusObservers.isEmpty()) {
            return;
        }
        mIConnectStatusObservers.remove(observer);
        if (mIConnectStatusObservers.isEmpty()) {
            // Receiver removal uses mContext from the most recent observing call, not the context
            // passed here.
            tryToUnregisterReceiver();
            tryToUnregisterCallback();
        }
    }


    private void tryToUnregisterCallback() {
        try {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        } catch (Exception e) {
            uSDKLogger.e("could not unregister network callback <%s>", e.getMessage());
        }
    }

    private void tryToUnregisterReceiver() {
        try {
            mContext.unregisterReceiver(this);
        } catch (Exception e) {
            uSDKLogger.e("could not unregister  idle Receiver <%s>", e.getMessage());
        }
    }

    @Override
    public void onNetworkStateChange(ConnectStatus connectStatus) {
        // Cached even when null, so getConnectStatus can return null afterwards.
        mConnectStatus = connectStatus;
        if (connectStatus == null) {
            uSDKLogger.e("onNetworkStateChange connectStatus is null");
            return;
        }
        uSDKLogger.d("onNetworkStateChange connectStatus<%s>", connectStatus.toString());
        if (mIConnectStatusObservers != null) {
            for (IConnectStatusObserver observer : mIConnectStatusObservers) {
                observer.onNetworkStateChange(mConnectStatus);
            }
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
                // Example: starting at 0, re-runs raise wifiShake to 1, 2 and 3, 1000 ms apart;
                // the run at 3 resets it and publishes the status as it is then.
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
    public void onWifiStateChange(WifiState state) {
        uSDKLogger.d("onWifiStateChange state<%s>", state);
        if (mIConnectStatusObservers != null) {
            // Wi-Fi on/off states go straight to observers and do not change the cached
            // ConnectStatus.
            for (IConnectStatusObserver observer : mIConnectStatusObservers) {
                observer.onWifiStateChange(state);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        uSDKLogger.d("NetworkMonitor onReceive <%s>", intent.getAction());

        String action = intent.getAction();
        // Every action other than a hotspot change is handled in this branch and returns early.
        if (!"android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            // Only entering idle while not exempt from battery optimisation publishes a status;
            // leaving idle, or idling while exempt, is ignored.
            if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action) && isIdleMode(context)) {
                uSDKLogger.d("device in idle mode");
                ConnectStatus connectStatus = ConnectStatus.create(context, isWifiApEnable.get(), true);
                onNetworkStateChange(connectStatus);
            } else if(StringUtil.equals(WifiManager.WIFI_STATE_CHANGED_ACTION, action)){
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                // 0 is the default for a missing extra, so such intents are skipped before
                // WifiState.valueOfSystem is called.
                if(state!=0) {
                    onWifiStateChange(WifiState.valueOfSystem(state));
                }
            }
            return;
        }
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        // 13: 热点已开启, 11: 热点已关闭
        if (wifiState == 13) {
            isWifiApEnable.set(true);
            ConnectStatus connectStatus = ConnectStatus.create(context, isWifiApEnable.get(), true);
            onNetworkStateChange(connectStatus);
        } else if (wifiState == 11) {
            isWifiApEnable.set(false);
            ConnectStatus connectStatus = ConnectStatus.create(context, isWifiApEnable.get(), true);
            onNetworkStateChange(connectStatus);
        }
    }

    /**
     * Example: device idle and package not ignoring battery optimisations gives true; idle but
     * ignoring them gives false; not idle gives false.
     */
    private boolean isIdleMode(Context context){
        String packageName = context.getPackageName();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isWhiteListing = powerManager.isIgnoringBatteryOptimizations(packageName);
        boolean isDeviceIdleMode = powerManager.isDeviceIdleMode();
        return isDeviceIdleMode && !isWhiteListing;
    }
    @Override
    public ConnectStatus getConnectStatus() {
        return mConnectStatus;
    }
}
