/*
 * Wraps the default Bluetooth adapter, which is read once at construction. On a device without
 * Bluetooth that adapter is null, so every method checks it. Status and enable calls then return
 * false, and scan start or stop does nothing.
 */
package com.galdarix.uhome.uplus.upnetworkconfigplugin;

import android.bluetooth.BluetoothAdapter;

public class BluetoothAdapterProviderImpl implements BluetoothAdapterProvider {

    private BluetoothAdapter bluetoothAdapter = null;

    public BluetoothAdapterProviderImpl() {
        // getDefaultAdapter returns null when the hardware has no Bluetooth, and isAvailable
        // reports that case.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public boolean isAvailable() {
        return bluetoothAdapter != null;
    }

    @Override
    public boolean isEnabled() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled(); //当前的蓝牙能否使用。
        }
        return false;
    }

    @Override
    public boolean enable() {
        if (bluetoothAdapter != null) {
            // Returns the platform's answer on whether enabling started. It does not mean
            // Bluetooth is already on.
            return bluetoothAdapter.enable();
        }
        return false;
    }

    @Override
    public void startScan(BluetoothAdapter.LeScanCallback leScanCallback) {
        if (bluetoothAdapter != null) {
            // Starts a BLE scan. The same callback object must be passed to stopScan to end that
            // scan.
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    @Override
    public void stopScan(BluetoothAdapter.LeScanCallback leScanCallback) {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

}
