package com.galdarix.uhome.mesh.api.callback;

/**
 * Network events of the mesh stack for the users of MeshNetworkManager.
 */
public interface MeshNetworkCallback {

    void onIvIndexUpdate(long ivIndex);

    void onProxyConnected(String meshAddress);

    void onProxyDisConnected(String meshAddress);
}
