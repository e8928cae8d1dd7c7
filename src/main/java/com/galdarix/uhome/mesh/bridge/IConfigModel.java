/*
 * Config-client operations of the mesh stack. inviteByOOB provisions a node and returns it as a
 * MeshDeviceNode. The key, model-binding, group, identity and reset calls then address nodes by
 * unicast or model address. Most calls report through a SimpleCallback, but delAppKey takes no
 * callback and isNodeIdentifyAdvAddress answers directly with a boolean.
 */
package com.galdarix.uhome.mesh.bridge;

import com.galdarix.uhome.mesh.api.model.MeshDeviceNode;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;

/**
 * Config client model of the mesh stack: provisions nodes and manages their keys, model
 * bindings, groups, proxy filter and node identity.
 */
public interface IConfigModel {

    void inviteByOOB(String address, int attentionDuration, byte[] oob, int groupUnicastAddress, ICallback<MeshDeviceNode> callback);

    void setAppKey(int unicastAddress, int netKeyIdx, int appKeyIdx, SimpleCallback callback);

    void delAppKey(int unicastAddress, int netKeyIdx, int appKeyIdx);

    void bindAppKeyToModel(int modelAddress, int index, int modelID, int appKeyIdx, SimpleCallback callback);

    void unBindAppKeyFromModel(int modelAddress, int index, int modelID, int appKeyIdx, SimpleCallback callback);

    void addModelToGroup(int modelAddress, int modelID, int index, int groupAddress, SimpleCallback callback);

    void rmModelFromGroup(int modelAddress, int modelID, int index, int groupAddress, SimpleCallback callback);

    void unsetDevice(int unicastAddress, SimpleCallback callback);

    void setProxyFilterType(int type, SimpleCallback callback);

    void setCfgNodeIdentity(int unicast, int identity, SimpleCallback callback);

    boolean isNodeIdentifyAdvAddress(int unicast, byte[] data, byte[] deviceAdress);

    /**
     * Proxy messages such as the proxy unicast arrive through this callback rather than through
     * the per-call callbacks.
     */
    void setCallback(IConfigCallback callback);
}
