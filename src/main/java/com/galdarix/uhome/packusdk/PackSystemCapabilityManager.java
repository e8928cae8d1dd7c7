/*
 * Forwards requests to resume BLE and Wi-Fi scanning to the SDK capability manager given at
 * construction, with nothing added or converted.
 */
package com.galdarix.uhome.packusdk;

import com.galdarix.uhome.updevice.toolkit.usdk.delegate.uSDKSystemCapabilityManagerDelegate;
import com.galdarix.uhome.usdk.api.uSDKSystemCapabilityManager;

/**
 * Adapts the SDK's uSDKSystemCapabilityManager to uSDKSystemCapabilityManagerDelegate.
 */
public class PackSystemCapabilityManager implements uSDKSystemCapabilityManagerDelegate {

    private final uSDKSystemCapabilityManager manager;

    public PackSystemCapabilityManager(uSDKSystemCapabilityManager manager) {
        this.manager = manager;
    }

    @Override
    public void bleScanResume() {
        manager.bleScanResume();
    }

    @Override
    public void wifiScanResume() {
        manager.wifiScanResume();
    }
}
