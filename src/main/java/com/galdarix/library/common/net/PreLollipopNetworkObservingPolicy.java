/*
 * Watches system connectivity, hotspot and Wi-Fi broadcasts and forwards the derived status to
 * every registered observer. The receiver registers itself with the context when the first
 * observer is added and unregisters when the last one is removed. A network loss is debounced by
 * rechecking up to three times at one-second intervals before the unavailable state is reported.
 * The last reported ConnectStatus is kept for getConnectStatus.
 */
package com.galdarix.library.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * NetworkObservingPolicy monitor networkChange broadcast message
 */
public class PreLollipopNetworkObservingPolicy extends BroadcastReceiver implements NetworkObservingPolicy
{
    private static final long WIFI_SHAKE_AVOID_TIME = 1000;

    private static final int WIFI_SHAKE_ENDURANCE_NUMBER = 3;

    /**
     * Counts delayed rechecks since the network was last seen available; it is reset only when a
     * connectivity event takes the reporting branch below.
     */
    private int wifiShake = 0;

    private ConnectStatus mConnectStatus;

    /**
     * Set and cleared by the hotspot broadcast; while true, connectivity events are reported
     * without debouncing.
     */
    private AtomicBoolean isWifiApEnable = new AtomicBoolean(false);

    /**
     * Copy-on-write lets the dispatch loops iterate without locking while observers are added or
     * removed.
     */
    private List<IConnectStatusObserver> mIConnectStatusObservers = new CopyOnWriteArrayList<>();

    @Override
    public synchronized void observing(Context context, IConnectStatusObserver obs)
    {
        // With a null context the observer is not added at all.
        if (context == null)
        {
            uSDKLogger.e("registerNetworkReceiver error context is null");
            return;
        }
        mIConnectStatusObservers.add(obs);
        // Registers only when the list goes from empty to one; duplicate observers are kept and
        // each is notified.
        if (mIConnectStatusObservers.size() == 1)
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            context.registerReceiver(this, intentFilter);
        }
    }

    @Override
    public void onWifiStateChange(final WifiState state)
    {
        uSDKLogger.d("onWifiStateChange state<%s>", state);

        if (null != mIConnectStatusObservers)
        {
            for (final IConnectStatusObserver o : mIConnectStatusObservers)
            {
                o.onWifiStateChange(state);
            }
        }
    }

    @Override
    public synchronized void stopObserving(Context context, IConnectStatusObserver obs)
    {
        if (context == null)
        {
            uSDKLogger.e("unRegisterNetworkReceiver error context is null");
            return;
        }
        boolean removed = mIConnectStatusObservers.remove(obs);
        // Removes one occurrence; the receiver stays registered until the list is empty.
        if (removed && mIConnectStatusObservers.isEmpty())
        {
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onNetworkStateChange(final ConnectStatus connectStatus)
    {
        // Stored before the null check, so a null status also clears what getConnectStatus
        // returns.
        mConnectStatus = connectStatus;

        if (mConnectStatus == null)
        {
            uSDKLogger.e("onNetworkStateChange connectStatus is null");
            return;
        }
        uSDKLogger.d("onNetworkStateChange <%s>", mConnectStatus.toString());

        if (null != mIConnectStatusObservers)
        {
            for (final IConnectStatusObserver o : mIConnectStatusObservers)
            {
                o.onNetworkStateChange(mConnectStatus);
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        String action = intent.getAction();
        uSDKLogger.d("NetworkMonitor onReceive <%s>", action);

        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action))
        {
            int wifiApState = intent.getIntExtra("wifi_state", 0);
            // Hotspot state 13 sets the flag and reports a fresh status; state 11 only clears the
            // flag and reports nothing.
            if (wifiApState == 13)
            {
                isWifiApEnable.set(true);
                onNetworkStateChange(ConnectStatus.create(context, isWifiApEnable.get(), true));
            }
            else if (wifiApState == 11)
            {
                isWifiApEnable.set(false);
            }
        }
        else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action))
        {
            // 抖动太频繁
            if (!isWifiApEnable.get() && !NetworkMonitor.getSingleInstance().isNetworkAvailable(context))
            {

                // On a loss, the first three events each schedule a recheck one second later; if
                // the network is still down, the fourth evaluation reports it, about three seconds
                // after the first event.
                if (wifiShake < WIFI_SHAKE_ENDURANCE_NUMBER)
                {
                    wifiShake++;

                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // The recheck reruns the same intent on the main thread, so if the network
                        // returns in the meantime it takes the reset branch instead.
                        onReceive(context, intent);
                    }, WIFI_SHAKE_AVOID_TIME);

                }
                else
                {
                    onNetworkStateChange(ConnectStatus.create(context, isWifiApEnable.get(), true));
                }
            }
            else
            {
                // An available network or an active hotspot resets the debounce counter and
                // reports at once.
                wifiShake = 0;
                onNetworkStateChange(ConnectStatus.create(context, isWifiApEnable.get(), true));
            }
        }
        else if (StringUtil.equals("android.net.wifi.WIFI_STATE_CHANGED", action))
        {
            // A missing extra reads as 0 and is ignored; other values are mapped by
            // WifiState.valueOfSystem.
            int wifiState = intent.getIntExtra("wifi_state", 0);
            if (wifiState != 0)
            {
                onWifiStateChange(WifiState.valueOfSystem(wifiState));
            }
        }

    }

    @Override
    public ConnectStatus getConnectStatus()
    {
        // Null until a status has been reported.
        return mConnectStatus;
    }
}
