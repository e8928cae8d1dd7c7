/*
 * Runs Wi-Fi scans and hands each registered filter the scan results that match it. startScan
 * either reports an empty list to every filter with a callback when Wi-Fi is off, or starts a
 * system scan whose results arrive through the scan-results broadcast. The receiver keeps results
 * whose SSID matches the filter's apName by its MatchType and lies strictly inside its length
 * bounds. It drops 5 GHz entries and calls the filter's callback with that list.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance registers its own scan-results receiver in the constructor, replacing the one that
 * was registered before, so only one receiver is active at a time. All instances share
 * the static filter list.
 */
public class APScanner {

    private WifiManager wifiManager;
    private APScanReceiver receiver;
    /**
     * Static, so filters added once are served by whichever scanner's receiver is registered.
     */
    private static List<APScanFilter> filterList = new ArrayList<>();
    /**
     * The receiver and context from the last registration, kept so the next constructor can
     * unregister them first.
     */
    private static BroadcastReceiver registeredReceiver;
    private static Context registeredContext;

    public APScanner(Context ctx) {
        wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {
            throw new NullPointerException("APScanner wifiManager is null!!");
        }

        receiver = new APScanReceiver();
        registerNetworkReceiver(ctx);
    }

    public void startScan() {
        if (!wifiManager.isWifiEnabled()) {
            for (APScanFilter filter : filterList) {
                if (filter != null && filter.callback != null) {
                    // With Wi-Fi off, each filter with a callback gets an empty list at once, even
                    // one with no apName, which the receiver would skip.
                    filter.callback.onAPScanned(new ArrayList<>());
                }
            }
        } else {
            wifiManager.startScan();
        }
    }

    public static void addScanFilter(APScanFilter filter) {
        // contains relies on equals, which APScanFilter does not override, so only the same filter
        // object counts as a duplicate.
        if (filter != null && !filterList.contains(filter)) {
            filterList.add(filter);
        }
    }

    private void registerNetworkReceiver(Context ctx) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        Context appCtx = ctx.getApplicationContext();
        // Under the class lock, unregistering the old receiver and swapping the static fields
        // happen as one step across threads.
        synchronized (APScanner.class) {
            if (registeredReceiver != null) {
                registeredContext.unregisterReceiver(registeredReceiver);
            }
            appCtx.registerReceiver(receiver, intentFilter);
            registeredReceiver = receiver;
            registeredContext = appCtx;
        }
    }

    public static class APScanFilter {
        private MatchType type;
        private String apName;
        private int minLength;
        private int maxLength;
        private APScanCallback callback;

        public String getApName() {
            return apName;
        }

        public void setApName(String apName) {
            this.apName = apName;
        }

        public void setType(MatchType type) {
            this.type = type;
        }

        public void setMinLength(int minLength) {
            this.minLength = minLength;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public void setAPScanCallback(APScanCallback callback) {
            this.callback = callback;
        }
    }

    public interface APScanCallback {
        void onAPScanned(List<FreBssidBean> freBssidBeanList);
    }

    private class APScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<FreBssidBean> allFreBssidList = WifiHelper.getFreBssidBeans(context);
            for (APScanFilter filter : filterList) {
                if (filter != null) {
                    // Filters without an apName get no callback at all from scan results.
                    if (TextUtils.isEmpty(filter.getApName())) {
                        continue;
                    }
                    if (filter.callback != null) {
                        List<FreBssidBean> freBssidBeanList = new ArrayList<>();
                        for (FreBssidBean freBssidBean : allFreBssidList) {
                            if (WifiHelper.isSsidEquals(freBssidBean.getSsid(), filter.apName, filter.type)) {
                                // Both bounds are exclusive and 0 turns one off: minLength 4 with
                                // maxLength 10 keeps SSIDs of 5 to 9 characters.
                                if (isRightfulMinLength(freBssidBean.getSsid().length(), filter.minLength) &&
                                        isRightfulMaxLength(freBssidBean.getSsid().length(), filter.maxLength)) {
                                    // Entries tagged G50 are dropped, so callbacks see only G24
                                    // and NONE results.
                                    if (freBssidBean.getFrequency() != Frequency.G50) {
                                        freBssidBeanList.add(freBssidBean);
                                    }
                                }
                            }
                        }
                        // Called even when nothing matched, with an empty list.
                        filter.callback.onAPScanned(freBssidBeanList);
                    }
                }
            }
        }

        private boolean isRightfulMinLength(int length, int minLength) {
            return minLength == 0 || length > minLength;
        }

        private boolean isRightfulMaxLength(int length, int maxLength) {
            return maxLength == 0 || length < maxLength;
        }
    }

}
