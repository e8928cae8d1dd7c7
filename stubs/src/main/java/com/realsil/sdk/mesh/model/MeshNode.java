/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): MeshNode, a known
 * node handed to the mesh stack: its unicast address, element count and device key.
 */
package com.realsil.sdk.mesh.model;

public class MeshNode {
    public int unicastAddr;
    public int elementNum;
    public byte[] devKeys;

    public MeshNode(int unicastAddr, int elementNum, byte[] devKeys) {
        this.unicastAddr = unicastAddr;
        this.elementNum = elementNum;
        this.devKeys = devKeys;
    }
}
