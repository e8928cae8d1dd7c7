package com.galdarix.uhome.mesh.bridge;

/**
 * Vendor model of the mesh stack: registers the model and sends its data to a node.
 */
public interface IVendorModel {

    int sendVendorData(int unicastAddress, int appKeyIdx, byte[] data, int ttl);

    int registerVendorModel(int modelAddress, int modelID, IVendorModelCallback callback);
}
