/*
 * Interface for pausing, resuming and querying BLE and Wi-Fi scanning; sharedInstance returns
 * ScanCapabilityManager's instance.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.ScanState;

import usdk.scan.ScanCapabilityManager;

public interface uSDKSystemCapabilityManager {

    static uSDKSystemCapabilityManager sharedInstance() {
      return ScanCapabilityManager.getInstance();
    }

    void unbindConfigurableFoundOn();

    void unbindConfigurableFoundOff();

    void bleScanPause();

    void bleScanResume();

    ScanState getBleScanState();

    void wifiScanPause();

    void wifiScanResume();

    ScanState getWifiScanState();
}
