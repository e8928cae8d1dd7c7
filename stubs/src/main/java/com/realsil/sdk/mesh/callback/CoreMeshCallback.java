/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): CoreMeshCallback,
 * the results and notifications of the mesh core; every method does nothing until overridden.
 */
package com.realsil.sdk.mesh.callback;

public abstract class CoreMeshCallback {

    public void ivUpdateFlagNotification(long ivIndex) {
    }

    public void seqNumberNotification(int seq) {
    }

    public void meshProvisionComplete(byte status, byte errCode, byte[] devKey, short unicast, byte elementCnt, String address) {
    }

    public void meshCfgAppKeyAddComplete(byte result, int netKeyIndex, int appKeyIndex) {
    }

    public void meshCfgBindModelToAppComplete(byte result, int model, int appKeyIndex, int element) {
    }

    public void meshCfgResetNodeResult(boolean result) {
    }

    public void meshCfgNodeIdentityStatusComplete(byte result, int identity, int netKeyIndex) {
    }

    public void meshCfgRelayStatComplete(int dst, byte code, byte state, byte retransCount, byte retransInterval) {
    }

    public void meshCfgProxyStatComplete(int dst, byte code, int status) {
    }

    public void receiveProxyConfigurationMessage(int state, int direction, short netId) {
    }

    public void onVendorModelData(int netKeyIndex, int appKeyIndex, int unicast, int dstUnicast, int ttl, int opCode,
                                  int rssi, int opCodeSize, int parameterLength, int parameterOffset, int length, byte[] data) {
    }

    public void onVendorModelDatatrans(int length) {
    }
}
