/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): MeshScanCallback,
 * the results of a mesh scan; every method does nothing until overridden.
 */
package com.realsil.sdk.mesh.scan;

import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;

public abstract class MeshScanCallback {

    public void onScanStateChanged(boolean enabled) {
    }

    public void onBroadcastDeviceFound(ExtendedBluetoothDevice device) {
    }

    public void onProvDeviceFound(ExtendedBluetoothDevice device, byte[] deviceUuid) {
    }

    public void onProxyDeviceFound(ExtendedBluetoothDevice device, byte[] networkId) {
    }

    public void onIdentityDeviceFound(ExtendedBluetoothDevice device, byte[] hash, byte[] random) {
    }
}
