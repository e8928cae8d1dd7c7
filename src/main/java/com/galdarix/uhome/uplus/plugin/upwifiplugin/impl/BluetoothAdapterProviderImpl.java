/*
 * Wraps the device's default Bluetooth adapter, captured once at construction, for availability
 * checks, enabling and BLE scanning. The adapter is null on hardware without Bluetooth, so every
 * method checks it first: the queries and enable return false, and the scan calls do nothing.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.impl;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.provider.BluetoothAdapterProvider;

public class BluetoothAdapterProviderImpl implements BluetoothAdapterProvider {

    private BluetoothAdapter bluetoothAdapter;

    public BluetoothAdapterProviderImpl() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public boolean isAvailable() {
        return bluetoothAdapter != null;
    }

    @Override
    public boolean isEnabled() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    @Override
    public boolean enable(Activity activity) {
        if (bluetoothAdapter != null) {
            boolean isTarget13 = this.isAndroid13OrUpper(activity);
            // Android 13 or upper: ask the user to enable instead of enabling directly
            if (isTarget13) {
                activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                // True here only means the system request screen was started, not that Bluetooth
                // is on; the user can still decline.
                return true;
            }
            return bluetoothAdapter.enable();
        }
        return false;
    }

    /**
     * Both the running OS and the app's target SDK must be at least API 33: an API 34 device
     * running an app that targets 31 gets false and takes the direct enable() path.
     */
    private boolean isAndroid13OrUpper(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        return sdkInt >= Build.VERSION_CODES.TIRAMISU && targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    @Override
    public void startScan(BluetoothAdapter.LeScanCallback callback) {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.startLeScan(callback);
        }
    }

    @Override
    public void stopScan(BluetoothAdapter.LeScanCallback callback) {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(callback);
        }
    }
}
