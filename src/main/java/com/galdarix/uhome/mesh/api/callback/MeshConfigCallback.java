package com.galdarix.uhome.mesh.api.callback;

/**
 * Proxy configuration results for the users of ConfigClientModel.
 */
public interface MeshConfigCallback {

    void onGetProxyUnicast(int unicast);
}
