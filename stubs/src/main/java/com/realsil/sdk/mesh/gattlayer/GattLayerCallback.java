/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): 
 * GattLayerCallback, told when a GATT link to a node goes up or down.
 */
package com.realsil.sdk.mesh.gattlayer;

public abstract class GattLayerCallback {

    public void onConnectionStateChange(String deviceAddress, boolean newState, boolean connected) {
    }
}
