/*
 * Declares the scanner of configurable devices. Callers start and stop scans, whole or for one
 * config type, feed in AP and BLE scan results that are answered through callbacks, read the
 * devices found so far, and add or remove listeners. Callers share one instance, obtained from
 * sharedScanner, which defers to DeviceScannerV2Impl.open.
 */
package com.galdarix.uhome.usdk.scanner;

import android.bluetooth.le.ScanResult;

import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.List;

/**
 * Scanner of configurable devices, shared by the whole process through sharedScanner().
 */
public interface DeviceScannerV2 {

    static DeviceScannerV2 sharedScanner() {
        return DeviceScannerV2Impl.open();
    }

    uSDKError startScanConfigurableDevice();

    uSDKError startScanConfigurableDevice(ScanConfig scanConfig);

    void stopScanCertainConfigurableDevice(ConfigType configType, ICallback<Void> callback);

    uSDKError stopScanConfigurableDevice();

    boolean isScanning();

    void onApScanResult(String ssid, String mac, ICallback<ConfigurableDevice> callback);

    void onBleScanResult(ScanResult scanResult, ICallback<ConfigurableDevice> callback);

    List<ConfigurableDevice> getDiscoveredDevices();

    void addListener(IDeviceScannerListenerV2 listener);

    boolean containsListener(IDeviceScannerListenerV2 listener);

    boolean removeListener(IDeviceScannerListenerV2 listener);
}
