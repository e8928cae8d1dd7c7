/*
 * Exposes mesh network setup and lifecycle to callers: stack initialization, adding known nodes,
 * module start and stop, log level, proxy node choice and GATT disconnect. Every method forwards
 * to the NetworkManagerService singleton captured when this singleton is built. Network events
 * come back through the adapter created in setNetworkCallback.
 */
package com.galdarix.uhome.mesh.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.mesh.api.callback.MeshNetworkCallback;
import com.galdarix.uhome.mesh.api.model.InitNodeParam;
import com.galdarix.uhome.mesh.api.model.MeshAppKey;
import com.galdarix.uhome.mesh.api.model.MeshDeviceNode;
import com.galdarix.uhome.mesh.api.model.MeshNetKey;
import com.galdarix.uhome.mesh.bridge.IMeshCallback;
import com.galdarix.uhome.mesh.service.NetworkManagerService;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import java.util.List;

public class MeshNetworkManager {

    private static class InstanceHolder {
        private static MeshNetworkManager instance = new MeshNetworkManager();
    }

    public static MeshNetworkManager getInstance() {
        return InstanceHolder.instance;
    }

    private NetworkManagerService mNetworkManagerService;

    /**
     * A null callback is ignored, so any callback already set on the service stays in place. A
     * non-null one is wrapped in an IMeshCallback that relays IV index updates and proxy connect
     * and disconnect events one to one.
     */
    public void setNetworkCallback(MeshNetworkCallback callback) {
        if (callback != null) {
            mNetworkManagerService.setCallback(new IMeshCallback() {
                @Override
                public void onIvIndexUpdate(long ivIndex) {
                    callback.onIvIndexUpdate(ivIndex);
                }

                @Override
                public void onProxyConnected(String meshAddress) {
                    callback.onProxyConnected(meshAddress);
                }

                @Override
                public void onProxyDisConnected(String meshAddress) {
                    callback.onProxyDisConnected(meshAddress);
                }
            });
        }
    }

    /**
     * 初始化
     */
    public void initStack(InitNodeParam initNodeParam, ISimpleCallback callback) {
        // Without a parameter object the stack cannot be built, so the caller's callback gets
        // ERR_USDK_INVALID_PARAM and the service is never called.
        if (initNodeParam == null) {
            uSDKLogger.e("init failed, initNodeParam is null");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }
        int unicast = initNodeParam.getUnicast();
        long ivIndex = initNodeParam.getIvIndex();
        List<MeshDeviceNode> knownNodes = initNodeParam.getKnownNodes();
        List<MeshNetKey> netKeys = initNodeParam.getNetKeys();
        List<MeshAppKey> appKeys = initNodeParam.getAppKeys();
        int ttl = initNodeParam.getTtl();
        // The fields are unpacked and passed with ttl third, ahead of the lists. Lists the builder
        // never set arrive as null, and a ttl never set arrives as 0.
        mNetworkManagerService.initStack(unicast, ivIndex, ttl, knownNodes, netKeys, appKeys, callback);
    }

    /**
     * 添加已知节点设备
     */
    public void addKnownNodes(MeshDeviceNode node, ISimpleCallback callback) {
        mNetworkManagerService.addKnownNodes(node, callback);
    }

    public void startMeshModule(ISimpleCallback callback) {
        mNetworkManagerService.startMeshModule(callback);
    }

    public void stopMeshModule(ISimpleCallback callback) {
        mNetworkManagerService.stopMeshModule(callback);
    }

    public void setLogLevel(int logLevel) {
        mNetworkManagerService.setLogLevel(logLevel);
    }

    /**
     * This call answers synchronously with an ErrorConst instead of through a callback.
     */
    public ErrorConst setProxyNode(String address) {
        return mNetworkManagerService.setProxyNode(address);
    }

    public void disconnectAndCloseGatt(String address) {
        mNetworkManagerService.disconnectAndCloseGatt(address);
    }

    private MeshNetworkManager() {
        mNetworkManagerService = NetworkManagerService.getInstance();
    }
}
