/*
 * A singleton that passes each call straight to the mesh bridge instance it takes at construction.
 * It adds no state or checks of its own. Results come back through the callbacks passed in, or as
 * the returned ErrorConst for setProxyNode.
 */
package com.galdarix.uhome.mesh.service;

import com.galdarix.uhome.mesh.api.model.MeshAppKey;
import com.galdarix.uhome.mesh.api.model.MeshDeviceNode;
import com.galdarix.uhome.mesh.api.model.MeshNetKey;
import com.galdarix.uhome.mesh.bridge.IMesh;
import com.galdarix.uhome.mesh.bridge.IMeshCallback;
import com.galdarix.uhome.mesh.bridge.RtkCoreMeshWrapper;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;

import java.util.List;

/**
 * Life cycle of the mesh network, handed on to the mesh stack bridge.
 */
public class NetworkManagerService {

    /**
     * The holder class loads only on the first getInstance call, so the service and its bridge
     * lookup are built once and lazily, with class loading making this thread-safe.
     */
    private static class InstanceHolder {
        private static final NetworkManagerService instance = new NetworkManagerService();
    }

    public static NetworkManagerService getInstance() {
        return InstanceHolder.instance;
    }

    private final IMesh mMesh;

    private NetworkManagerService() {
        // The bridge is fixed here; nothing in this class replaces it later.
        mMesh = RtkCoreMeshWrapper.getInstance();
    }

    public void setCallback(IMeshCallback callback) {
        mMesh.setMeshCallback(callback);
    }

    public void initStack(int unicast, long ivIndex, int ttl, List<MeshDeviceNode> knownNodes,
                          List<MeshNetKey> netKeys, List<MeshAppKey> appKeys, ISimpleCallback callback) {
        // All arguments go to the bridge unchanged, including the node, net key and app key lists.
        mMesh.initStack(unicast, ivIndex, ttl, knownNodes, netKeys, appKeys, callback);
    }

    public void addKnownNodes(MeshDeviceNode node, ISimpleCallback callback) {
        mMesh.addKnownNodes(node, callback);
    }

    public void startMeshModule(ISimpleCallback callback) {
        mMesh.startMeshModule(callback);
    }

    public void stopMeshModule(ISimpleCallback callback) {
        mMesh.stopMeshModule(callback);
    }

    public void setLogLevel(int level) {
        mMesh.setLogLevel(level);
    }

    public ErrorConst setProxyNode(String address) {
        return mMesh.setProxyNode(address);
    }

    public void disconnectAndCloseGatt(String address) {
        mMesh.disconnectAndCloseGatt(address);
    }
}
