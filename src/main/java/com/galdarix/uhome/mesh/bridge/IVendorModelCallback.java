package com.galdarix.uhome.mesh.bridge;

/**
 * Data received by the registered vendor model.
 */
public interface IVendorModelCallback {

    void onVendorData(int appKeyIndex, int dstUnicast, int netKeyIndex, int unicast, int ttl, int opCode,
                      int rssi, int parameterLength, int parameterOffset, int length, int opCodeSize, byte[] data);
}
