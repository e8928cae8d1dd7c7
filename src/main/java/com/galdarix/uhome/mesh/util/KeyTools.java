package com.galdarix.uhome.mesh.util;

/**
 * Key and id helpers of the mesh stack.
 */
public class KeyTools {

    /**
     * A vendor model id carries the model id in its upper 16 bits and the company (vendor) id in
     * its lower 16 bits, as in MeshModelIds.
     */
    public static int getVendorModelId(int vendorId, int modelId) {
        return ((modelId & 0xFFFF) << 16) | (vendorId & 0xFFFF);
    }
}
