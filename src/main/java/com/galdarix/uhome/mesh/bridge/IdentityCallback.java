package com.galdarix.uhome.mesh.bridge;

/**
 * A node advertising its node identity (hash and random) was found by the mesh scan.
 */
public interface IdentityCallback {

    void onIdentityDeviceFound(String address, byte[] hash, byte[] random);
}
