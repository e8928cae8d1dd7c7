/*
 * Tracks Android network connectivity and fans change events out to registered listeners. The
 * broadcast receiver is registered with the context only while at least one listener exists:
 * adding the first listener registers it, and removing the last listener or clearing all of them
 * unregisters it. Each broadcast re-reads the active network from ConnectivityManager and passes
 * the online flag plus NetworkInfo to every listener. It also builds download network info holding
 * a device IP, filled only when privacy consent was given, and a timestamp.
 */
package com.galdarix.uhome.uplus.resource.delegate.connection.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.delegate.connection.ConnectionDelegate;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadNetInfo;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

public class UpConnectionMonitor implements ConnectionDelegate {

    private final Context context;
    /**
     * Insertion order decides notification order, and adding a listener twice keeps one entry;
     * every access synchronizes on this set.
     */
    private final Set<UpConnectionListener> listeners;
    /**
     * Non-null exactly while the receiver is registered with the context; registerMonitor and
     * unregisterMonitor use it as their guard.
     */
    private ConnectionChangeReceiver receiver;

    public UpConnectionMonitor(Context context) {
        this.context = context;
        this.listeners = new LinkedHashSet<>();
    }

    @Override
    public boolean isAvailable() {
        return isOnline();
    }

    public boolean isOnline() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isMobile() {
        return getActiveNetworkType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isWifi() {
        return getActiveNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns -1 when there is no active network or its type is neither mobile nor Wi-Fi (for
     * example ethernet), so isMobile and isWifi both report false then.
     */
    public int getActiveNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info != null) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return ConnectivityManager.TYPE_MOBILE;
                case ConnectivityManager.TYPE_WIFI:
                    return ConnectivityManager.TYPE_WIFI;
            }
        }

        return -1;
    }

    /**
     * Null when the connectivity service is unavailable or no network is active; callers treat
     * null as offline.
     */
    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = getConnectivityManager(context);
        if (manager == null) {
            return null;
        }

        return manager.getActiveNetworkInfo();
    }

    private ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void addConnectionListener(UpConnectionListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.add(listener);
            // The set cannot be empty right after an add, so this always runs, but registerMonitor
            // returns early once a receiver exists, so only the first listener actually registers.
            if (!listeners.isEmpty()) {
                registerMonitor();
            }
        }
    }

    public void removeConnectionListener(UpConnectionListener cListener) {
        if (cListener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.remove(cListener);
            // Only removing the last listener unregisters; removing an unknown listener from an
            // empty set reaches unregisterMonitor, which returns early because receiver is null.
            if (listeners.isEmpty()) {
                unregisterMonitor();
            }
        }
    }

    public void clearConnectionListeners() {
        synchronized (listeners) {
            listeners.clear();
            unregisterMonitor();
        }
    }

    /**
     * Reads the current active network at delivery time rather than intent extras, and calls each
     * listener while holding the listeners lock.
     */
    private void notifyConnectionChanged(Context context) {
        synchronized (listeners) {
            NetworkInfo active = getActiveNetworkInfo();
            boolean online = active != null && active.isConnected();
            for (UpConnectionListener listener : listeners) {
                listener.onConnectionChanged(context, online, active);
            }
        }
    }

    private void registerMonitor() {
        if (receiver != null) {
            return;
        }

        this.receiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    private void unregisterMonitor() {
        if (this.receiver == null) {
            return;
        }

        context.unregisterReceiver(receiver);

        this.receiver = null;
    }

    private class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already restricts delivery to this action; the check also drops any other
            // intent passed to onReceive.
            if (UpResourceHelper.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                UpResourceLog.logger().debug("UpConnectionMonitor.onReceive : intent = {}", intent);
                notifyConnectionChanged(context);
            }
        }
    }

    @Override
    public int getConnectionType() {
        return 0;
    }

    public UpDownloadNetInfo getCurrentDownloadNetInfo(){
        UpDownloadNetInfo upDownloadNetInfo = new UpDownloadNetInfo();
        // Without privacy consent the IP is always the empty string.
        boolean privacyAgreed = UpResourceInjection.getInstance().getPrivacyAgree();
        if (privacyAgreed) {
            // Mobile is tested before Wi-Fi, and each test queries ConnectivityManager again; when
            // neither matches, the IP is left unset.
            if (isMobile()) {
                upDownloadNetInfo.setDeviceIP(getCellularIpAddress());
            } else if (isWifi()) {
                upDownloadNetInfo.setDeviceIP(getWIFIIpAddress());
            }
        } else {
            upDownloadNetInfo.setDeviceIP("");
        }
        // Epoch milliseconds, recorded whether or not an IP was filled.
        upDownloadNetInfo.setNetStateTime(System.currentTimeMillis());
        return upDownloadNetInfo;
    }

    private String getWIFIIpAddress() {
        return "";
    }

    /**
     * Walks interfaces in enumeration order and returns the first non-loopback IPv4 or IPv6
     * address of any interface. Returns null when none matches or enumeration throws.
     */
    private String getCellularIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();//得到每一个网络接口绑定的所有ip
                for (Enumeration<InetAddress> ear = nif.getInetAddresses(); ear.hasMoreElements(); ) {
                    InetAddress inetAddress = ear.nextElement();//每一个ip
                    if (!inetAddress.isLoopbackAddress() && ((inetAddress instanceof Inet4Address)
                            || (inetAddress instanceof Inet6Address))) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
