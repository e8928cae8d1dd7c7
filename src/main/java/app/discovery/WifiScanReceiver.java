/*
 * Broadcast receiver that SoftApSearch registers for Wi-Fi scan-results and Wi-Fi state
 * broadcasts. A state broadcast only updates wifiState, which SoftApSearch.canScan reads. A
 * scan-results broadcast, while Wi-Fi is enabled, reads the filtered scan list and posts it on the
 * EventBus as an ApScanResult for SoftApSearch.onScanResult. getScanEntries is also called
 * directly for cached results.
 */
package app.discovery;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.EventBus;

import device.ApScanResult;
import device.WifiApInfo;

import java.util.ArrayList;
import java.util.List;

public class WifiScanReceiver extends BroadcastReceiver {

    private final WifiManager wifiManager;

    /**
     * Written by onReceive and read from SoftApSearch's scan task, hence volatile.
     */
    private volatile int wifiState;

    public WifiScanReceiver(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
        // Taken from the manager so canScan works before the first state broadcast.
        this.wifiState = wifiManager.getWifiState();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        uSDKLogger.d("softAp search WifiScanReceiver onReceive action = %s", action);
        if (StringUtil.equals(action, WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A broadcast without the extra counts as enabled.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
            wifiState = state;
            return;
        }
        if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
            uSDKLogger.w("softAp search state<%d> not enabled!", wifiState);
            return;
        }
        // The current list is read even when Android reports no new results, and the flag travels
        // with it.
        boolean resultsUpdated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
        ApScanResult scanResult = new ApScanResult(resultsUpdated, this.getScanEntries());
        EventBus.getInstance().sendEvent(scanResult);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public int getWifiState() {
        return wifiState;
    }

    private boolean isUhomeResult(ScanResult result) {
        // Only SSIDs starting with "U-" are kept.
        return result.SSID.startsWith("U-");
    }

    /**
     * Returns an empty list when location permission is missing, when the scan list is null or
     * empty, or when reading it throws.
     */
    public List<WifiApInfo> getScanEntries() {
        List<WifiApInfo> results = new ArrayList<>();
        Context context = SDKRuntime.getInstance().getContext();
        if (!(AndroidDeviceUtil.checkPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && AndroidDeviceUtil.checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION))) {
            uSDKLogger.w("WifiScanReceiver: location permission denied!");
            return results;
        }
        try {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null && scanResults.size() > 0) {
                for (ScanResult scanResult : scanResults) {
                    if (!isUhomeResult(scanResult)) {
                        continue;
                    }
                    WifiApInfo result = new WifiApInfo(scanResult.SSID, scanResult.BSSID);
                    result.setApLevel(scanResult.level);
                    results.add(result);
                }
            }
        } catch (Exception ex) {
        }
        return results;
    }
}
