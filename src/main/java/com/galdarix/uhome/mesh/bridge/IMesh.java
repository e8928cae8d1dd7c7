/*
 * Declares the bridge operations over a mesh stack: starting it with this node's unicast address,
 * IV index, sequence number, nodes and keys, starting and stopping the module, and managing
 * connections by device address. Four operations report completion through an ISimpleCallback,
 * setProxyNode returns its ErrorConst directly, and the two boolean queries answer synchronously.
 */
package com.galdarix.uhome.mesh.bridge;

import com.galdarix.uhome.mesh.api.model.MeshAppKey;
import com.galdarix.uhome.mesh.api.model.MeshDeviceNode;
import com.galdarix.uhome.mesh.api.model.MeshNetKey;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;

import java.util.List;

public interface IMesh {

    void initStack(int unicast,
                   long ivIndex,
                   int seqNumber,
                   List<MeshDeviceNode> knownNodes,
                   List<MeshNetKey> netKeys,
                   List<MeshAppKey> appKeys,
                   ISimpleCallback callback);

    void startMeshModule(ISimpleCallback callback);

    void stopMeshModule(ISimpleCallback callback);

    void setMeshCallback(IMeshCallback callback);

    void addKnownNodes(MeshDeviceNode node, ISimpleCallback callback);

    void meshProvReject();

    void setLogLevel(int level);

    void startAutoConnect();

    void closeGatt(String address);

    void closeConnect();

    void disconnectAndCloseGatt(String address);

    ErrorConst setProxyNode(String address);

    boolean isStackInited();

    boolean isConnect(String address);
}
