package com.galdarix.uhome.mesh.bridge;

/**
 * Devices found by the mesh scan: unprovisioned devices and proxy nodes.
 */
public interface IScannerCallback {

    void onProxyDeviceFound(String bleAddress, String bleName, int bleRssi, byte[] ivIndex);

    void onUnProvDeviceFound(String bleAddress, String bleName, byte[] bleUUID, byte[] oobData);
}
