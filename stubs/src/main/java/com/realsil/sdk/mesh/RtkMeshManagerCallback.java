/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): 
 * RtkMeshManagerCallback, the proxy link and Bluetooth events of the mesh manager; every method
 * does nothing until overridden.
 */
package com.realsil.sdk.mesh;

public abstract class RtkMeshManagerCallback {

    public void onProxyDeviceConnected(String address) {
    }

    public void onProxyDeviceDisconnected(String address, boolean status) {
    }

    public void onBroadcastDeviceFound(String address, byte[] serviceData) {
    }

    public void onConnectionStateChanged(int state) {
    }

    public void onBtOn() {
    }

    public void onBtOff() {
    }
}
