/*
 * Gives listeners empty defaults, so they override only the short scan callbacks they need. The
 * final overrides drop the IV index and OOB data before forwarding, so subclasses never see those
 * values.
 */
package com.galdarix.uhome.mesh.api.callback;

import com.galdarix.uhome.mesh.bridge.IScannerCallback;

public abstract class MeshScannerCallback implements IScannerCallback {

    public void onProxyDeviceFound(String bleAddress, String bleName, int bleRssi) {

    }

    public void onUnProvDeviceFound(String bleAddress, String bleName, byte[] bleUUID) {

    }

    @Override
    public final void onProxyDeviceFound(String bleAddress, String bleName, int bleRssi, byte[] ivIndex) {
        onProxyDeviceFound(bleAddress, bleName, bleRssi);
    }

    @Override
    public final void onUnProvDeviceFound(String bleAddress, String bleName, byte[] bleUUID, byte[] oobData) {
        onUnProvDeviceFound(bleAddress, bleName, bleUUID);
    }

}
