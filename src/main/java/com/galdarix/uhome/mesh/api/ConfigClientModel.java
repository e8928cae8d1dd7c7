/*
 * Gives callers one shared entry point for mesh configuration commands: group membership, AppKey
 * binding and deletion, OOB provisioning, proxy filtering and node reset. Each command method
 * hands its arguments unchanged to the IConfigModel taken from RtkCoreMeshWrapper, and the result
 * comes back through the caller's callback. The only state kept here is the list of proxy
 * listeners, which is fed by the single callback set in the constructor.
 */
package com.galdarix.uhome.mesh.api;

import com.galdarix.uhome.mesh.api.callback.MeshConfigCallback;
import com.galdarix.uhome.mesh.api.model.MeshDeviceNode;
import com.galdarix.uhome.mesh.bridge.IConfigModel;
import com.galdarix.uhome.mesh.bridge.RtkCoreMeshWrapper;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The list of OOB error codes comes from Arrays.asList, so it has a fixed size: contains works,
 * but add or remove throws UnsupportedOperationException.
 */
public class ConfigClientModel {

    /**
     * 代理过滤器设置 白名单:只接收配置中列表内的信息
     */
    public static final int PROXY_FILTER_WHITE_LIST = 0;
    /**
     * 代理过滤器设置 黑名单:只接收配置中列表之外的信息
     */
    public static final int PROXY_FILTER_BLACK_LIST = 1;
    /**
     * 不需要重启入网的OOB错误
     */
    public static final List<Integer> INVITE_OOB_ERRORS_NO_RETRY = Arrays.asList(
            1280,
            1281,
            1282,
            1284,
            1286,
            1289,
            1536,
            4608
    );

    /**
     * The holder class loads only on the first getInstance call, and JVM class initialization
     * makes sure the instance is created once even under concurrent calls.
     */
    public static class InstanceHolder {
        public static final ConfigClientModel instance = new ConfigClientModel();
    }

    public static ConfigClientModel getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 注册代理设备回调
     */
    private final List<MeshConfigCallback> mProxyConfigCallbacks = new CopyOnWriteArrayList<>();

    /**
     * 配置模型
     */
    private final IConfigModel mIConfigModel;

    private ConfigClientModel() {
        this.mIConfigModel = RtkCoreMeshWrapper.getInstance();
        // Only this one callback is installed on the model, and it passes each reported unicast to
        // every listener in registration order. The copy-on-write list lets a listener register or
        // unregister during this loop without a ConcurrentModificationException; the change
        // applies from the next report.
        this.mIConfigModel.setCallback(unicast -> {
            for (MeshConfigCallback proxyCallback : mProxyConfigCallbacks) {
                proxyCallback.onGetProxyUnicast(unicast);
            }
        });
    }

    /**
     * 将模型加入组
     */
    public void addModelToGroup(int unicast, int eleAdd, int modelId, int groupAdd, SimpleCallback callback) {
        mIConfigModel.addModelToGroup(unicast, eleAdd, modelId, groupAdd, callback);
    }

    /**
     * 模型绑定AppKey
     */
    public void bindAppKeyToModel(int unicast, int eleAdd, int modelId, int keyIndex, SimpleCallback callback) {
        mIConfigModel.bindAppKeyToModel(unicast, eleAdd, modelId, keyIndex, callback);
    }

    /**
     * 删除应用秘钥
     */
    public void delAppKey(int unicast, int netIndex, int appIndex) {
        // This command takes no callback, so the caller gets no result from it.
        mIConfigModel.delAppKey(unicast, netIndex, appIndex);
    }

    /**
     * 通过 OOB 进行设备入网
     */
    public void inviteByOOB(String peripheralUuid, int attentionDurationS, byte[] oobData, int oobType, ICallback<MeshDeviceNode> node) {
        mIConfigModel.inviteByOOB(peripheralUuid, attentionDurationS, oobData, oobType, node);
    }

    /**
     * 注册代理回调方法
     */
    public void registerCallback(MeshConfigCallback callback) {
        // Duplicates are not filtered: a listener added twice gets each unicast twice, and one
        // unRegisterCallback call removes only one of its entries.
        mProxyConfigCallbacks.add(callback);
    }

    /**
     * 设备模型去除组地址
     */
    public void rmModelFromGroup(int unicast, int eleAdd, int modelId, int groupAdd, SimpleCallback callback) {
        mIConfigModel.rmModelFromGroup(unicast, eleAdd, modelId, groupAdd, callback);
    }

    /**
     * 设置AppKey与之索引
     */
    public void setAppKey(int unicast, int appKeyIndex, int netIndex, SimpleCallback callback) {
        mIConfigModel.setAppKey(unicast, appKeyIndex, netIndex, callback);
    }

    /**
     * @param filterType {@link ConfigClientModel#PROXY_FILTER_BLACK_LIST}
     *                   {@link ConfigClientModel#PROXY_FILTER_WHITE_LIST}
     */
    public void setProxyFilterType(int filterType, SimpleCallback callback) {
        mIConfigModel.setProxyFilterType(filterType, callback);
    }

    /**
     * 模型解绑AppKey
     */
    public void unBindAppKeyFromModel(int unicast, int keyIndex, int netIndex, int eleAdd, SimpleCallback callback) {
        // The argument order differs from bindAppKeyToModel. Here the key index comes second, a
        // net index takes the place of the model id, and the element address comes last.
        mIConfigModel.unBindAppKeyFromModel(unicast, keyIndex, netIndex, eleAdd, callback);
    }

    /**
     * 注销代理回调方法
     */
    public void unRegisterCallback(MeshConfigCallback callback) {
        mProxyConfigCallbacks.remove(callback);
    }

    /**
     * 重置设备去除设备
     */
    public void unsetDevice(int unicast, SimpleCallback callback) {
        mIConfigModel.unsetDevice(unicast, callback);
    }
}
