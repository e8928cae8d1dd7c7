/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): 
 * ExtendedBluetoothDevice, a scanned device with its name, RSSI and advert.
 */
package com.realsil.sdk.core.bluetooth.scanner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public class ExtendedBluetoothDevice {
    public final BluetoothDevice device;
    public final SpecScanRecord specScanRecord;
    private final String name;
    private final int rssi;

    public ExtendedBluetoothDevice(ScanResult result) {
        device = result.getDevice();
        specScanRecord = new SpecScanRecord(result.getScanRecord());
        name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
        rssi = result.getRssi();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return specScanRecord.getBytes();
    }
}
