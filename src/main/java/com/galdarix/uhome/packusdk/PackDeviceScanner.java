/*
 * Starts the SDK's scan for configurable devices and reports the outcome to a delegate callback,
 * with the SDK's error converted by PackUsdkHelper.convertErrorStatus.
 */
package com.galdarix.uhome.packusdk;

import com.galdarix.uhome.updevice.toolkit.usdk.delegate.DeviceScannerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkCallbackDelegate;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;

/**
 * Adapts the SDK's DeviceScanner to DeviceScannerDelegate.
 */
public class PackDeviceScanner implements DeviceScannerDelegate {

    private final DeviceScanner scanner;

    public PackDeviceScanner(DeviceScanner scanner) {
        this.scanner = scanner;
    }

    /**
     * A null callback drops the SDK's answer.
     */
    @Override
    public void startScanConfigurableDevice(IuSdkCallbackDelegate callback) {
        // The scan starts even when the callback is null; the null check runs only when the SDK
        // answers.
        scanner.startScanConfigurableDevice(error -> {
            if (callback != null) callback.onCallback(PackUsdkHelper.convertErrorStatus(error));
        });
    }
}
