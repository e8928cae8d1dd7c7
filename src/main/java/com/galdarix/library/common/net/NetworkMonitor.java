/*
 * Gives callers one process-wide entry point for watching network changes. Observers are handed to
 * a single observing policy, and each new observer at once receives a current status. The
 * constructor always installs a MarshmallowNetworkObservingPolicy, and add and remove calls
 * dispatch to the matching policy type through instanceof checks. isNetworkAvailable is a separate
 * one-off check of the active network.
 */
package com.galdarix.library.common.net;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetUtil;

/**
 * 网络监控者，通过底层的监控策略监听网络状态变化.
 *
 */
public class NetworkMonitor {

    /**
     * Holds the policy instance, not a client observer; the parameters of the add and remove
     * methods shadow this name.
     */
    private IConnectStatusObserver connectStatusObserver;

    private static class SingletonFactory {
        /**
         * Created on first use of getSingleInstance through class-holder initialisation; the
         * public constructor still allows separate instances.
         */
        private static NetworkMonitor sInstance = new NetworkMonitor();
    }

    public static NetworkMonitor getSingleInstance() {
        return SingletonFactory.sInstance;
    }

    public NetworkMonitor() {
        uSDKLogger.d("NetworkMonitor net sdk version <%d>", Build.VERSION.SDK_INT);
        if (connectStatusObserver == null) {
            connectStatusObserver = new MarshmallowNetworkObservingPolicy();
        }
    }

    public void addNetworkObserve(Context context, IConnectStatusObserver connectStatusObserver) {
        uSDKLogger.d("NetworkMonitor net addNetworkObserve");
        // A null observer is ignored.
        if (connectStatusObserver != null) {
            if (this.connectStatusObserver instanceof PreLollipopNetworkObservingPolicy) {
                ((PreLollipopNetworkObservingPolicy) this.connectStatusObserver).observing(context, connectStatusObserver);
            } else if (this.connectStatusObserver instanceof LollipopNetworkObservingPolicy) {
                ((LollipopNetworkObservingPolicy) this.connectStatusObserver).observing(context, connectStatusObserver);
            } else if (this.connectStatusObserver instanceof MarshmallowNetworkObservingPolicy) {
                ((MarshmallowNetworkObservingPolicy) this.connectStatusObserver).observing(context, connectStatusObserver);
            }
            // Reads the policy's cached status so a new observer need not wait for the next
            // network event.
            ConnectStatus connectStatus = null;
            if (this.connectStatusObserver instanceof PreLollipopNetworkObservingPolicy) {
                connectStatus = ((PreLollipopNetworkObservingPolicy) this.connectStatusObserver).getConnectStatus();
            } else if (this.connectStatusObserver instanceof LollipopNetworkObservingPolicy) {
                connectStatus = ((LollipopNetworkObservingPolicy) this.connectStatusObserver).getConnectStatus();
            } else if (this.connectStatusObserver instanceof MarshmallowNetworkObservingPolicy) {
                connectStatus = ((MarshmallowNetworkObservingPolicy) this.connectStatusObserver).getConnectStatus();
            }
            // Builds a fresh snapshot, with isNotify false and the hotspot flag from NetUtil, when
            // nothing is cached yet or the cached network name equals NetUtil.UNKNOWN_SSID;
            // otherwise the cached status is reused.
            connectStatusObserver.onNetworkStateChange(connectStatus == null || NetUtil.UNKNOWN_SSID.equals(connectStatus.getNetworkName())?
                    ConnectStatus.create(context, NetUtil.isWifiApEnabled(context), false) : connectStatus);
        }
    }

    public void rmNetworkObserve(Context context, IConnectStatusObserver connectStatusObserver) {
        uSDKLogger.d("NetworkMonitor net rmNetworkObserve");
        if (connectStatusObserver != null) {
            if (this.connectStatusObserver instanceof PreLollipopNetworkObservingPolicy) {
                ((PreLollipopNetworkObservingPolicy) this.connectStatusObserver).stopObserving(context, connectStatusObserver);
            } else if (this.connectStatusObserver instanceof LollipopNetworkObservingPolicy) {
                ((LollipopNetworkObservingPolicy) this.connectStatusObserver).stopObserving(context, connectStatusObserver);
            } else if (this.connectStatusObserver instanceof MarshmallowNetworkObservingPolicy) {
                ((MarshmallowNetworkObservingPolicy) this.connectStatusObserver).stopObserving(context, connectStatusObserver);
            }
        }
    }

    /**
     * 判断网络是否可用
     */
    public boolean isNetworkAvailable(Context context) {
        // A null context counts as available. No active network, or an active network that is
        // not connected, gives false.
        if (context == null) return true;
        NetworkInfo nws = NetUtil.getActiveNetworkInfo(context);
        if (nws == null) {
            return false;
        }
        // True only when the active network reports connected; the value is logged before
        // returning.
        boolean isNetAbnormal = nws.isConnected();
        uSDKLogger.i("Network is available %s", isNetAbnormal);
        return isNetAbnormal;
    }

}
