package com.galdarix.uhome.mesh.bridge;

/**
 * Network events of the mesh stack: IV index updates and the proxy link going up or down.
 */
public interface IMeshCallback {

    void onIvIndexUpdate(long ivIndex);

    void onProxyConnected(String meshAddress);

    void onProxyDisConnected(String meshAddress);
}
