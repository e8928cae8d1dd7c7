package com.galdarix.uhome.mesh.bridge;

/**
 * Proxy configuration messages of the config client model.
 */
public interface IConfigCallback {

    void onGetProxyUnicast(int unicast);
}
