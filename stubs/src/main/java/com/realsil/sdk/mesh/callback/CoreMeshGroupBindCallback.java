/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): 
 * CoreMeshGroupBindCallback, the result of adding a model to or removing it from a group.
 */
package com.realsil.sdk.mesh.callback;

public abstract class CoreMeshGroupBindCallback {

    public void meshCfgBindModelToGroupComplete(boolean result) {
    }
}
