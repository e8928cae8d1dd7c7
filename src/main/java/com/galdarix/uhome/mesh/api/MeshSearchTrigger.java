package com.galdarix.uhome.mesh.api;

/**
 * Told by the BLE scanner when it (re)starts, so the mesh search can start its own scans if it
 * needs them.
 */
public interface MeshSearchTrigger {

    void checkMeshScanIfNeed();
}
