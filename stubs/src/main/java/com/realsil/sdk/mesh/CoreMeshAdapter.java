/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry):
 * CoreMeshAdapter, the Java side of the mesh core. Requests go to the natives of
 * com.realsil.sdk.mesh.CoreMesh (libcoreMesh, reached by reflection because this module is built
 * before the app); the core's results come back through the callback methods of this class
 * (which the native core calls on getInstance()) and are handed to the registered callbacks.
 */
package com.realsil.sdk.mesh;

import android.content.Context;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.mesh.callback.CoreMeshCallback;
import com.realsil.sdk.mesh.callback.CoreMeshGroupBindCallback;
import com.realsil.sdk.mesh.model.MeshNode;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoreMeshAdapter extends CoreMeshCallback {
    private static final String CORE = "com.realsil.sdk.mesh.CoreMesh";
    private static final Object FAILED = new Object();
    private static volatile CoreMeshAdapter instance;

    private final List<CoreMeshCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile CoreMeshGroupBindCallback groupBindCallback;
    private volatile boolean provisioning;
    private volatile boolean addingAppKey;
    private volatile boolean bindingModel;
    private volatile byte[] netKey;
    private volatile int vendorModelId;

    public static void initial(Context context) {
        if (instance == null) {
            instance = new CoreMeshAdapter();
        }
    }

    public static CoreMeshAdapter getInstance() {
        return instance;
    }

    private static Object core(String name, Class<?>[] types, Object... args) {
        try {
            Method method = Class.forName(CORE).getMethod(name, types);
            return method.invoke(null, args);
        } catch (Throwable e) {
            ZLogger.w("CoreMesh." + name + " failed: " + e);
            return FAILED;
        }
    }

    public void registerCallback(CoreMeshCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(CoreMeshCallback callback) {
        callbacks.remove(callback);
    }

    public void setMeshGroupBindCallback(CoreMeshGroupBindCallback callback) {
        groupBindCallback = callback;
    }

    /**
     * Takes a MeshStackInitConfig; 0 when the core took it, -1 when the core could not be called.
     */
    public int meshStackInit(Object config) {
        try {
            Class<?> type = config.getClass();
            short src = type.getField("src").getShort(config);
            byte[][] netKeys = toArray((List<?>) type.getField("netKeys").get(config));
            byte[][] appKeys = toArray((List<?>) type.getField("appKeys").get(config));
            Object nodes = type.getField("meshNodeList").get(config);
            long ivIndex = type.getField("ivIndex").getLong(config);
            long seqNum = type.getField("seqNum").getLong(config);
            netKey = netKeys.length > 0 ? netKeys[0] : null;
            Object done = core("meshStackInit", new Class<?>[]{short.class, byte[][].class, byte[][].class, List.class, long.class, long.class},
                    src, netKeys, appKeys, nodes, ivIndex, seqNum);
            return done == FAILED ? -1 : 0;
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    private static byte[][] toArray(List<?> keys) {
        byte[][] array = new byte[keys.size()][];
        for (int i = 0; i < array.length; i++) {
            array[i] = (byte[]) keys.get(i);
        }
        return array;
    }

    public byte[] getNetkey() {
        return netKey;
    }

    public void setTtlValue(int ttl) {
        core("setTtlValue", new Class<?>[]{short.class}, (short) ttl);
    }

    public void addDevKey(List<MeshNode> nodes) {
        core("addDevKey", new Class<?>[]{List.class}, nodes);
    }

    public void setMeshJniLog(boolean on, String tag) {
        core("setMeshJniLog", new Class<?>[]{boolean.class, String.class}, on, tag);
    }

    public void setProvisionStart(boolean start) {
        provisioning = start;
    }

    public boolean getProvisionState() {
        return provisioning;
    }

    public boolean getAddAppkeyState() {
        return addingAppKey;
    }

    public boolean getBindModelState() {
        return bindingModel;
    }

    public void meshInviteDevice(int attentionDuration, byte[] oobValue, int oobType) {
        core("provInvite", new Class<?>[]{byte.class, byte[].class, int.class}, (byte) attentionDuration, oobValue, oobType);
    }

    public void meshProvRejectDevice() {
        core("ProvReject", new Class<?>[0]);
    }

    public void cfgAppKeyAdd(int address, int netKeyIndex, int appKeyIndex, byte[] appKey) {
        addingAppKey = true;
        core("cfgAppKeyAdd", new Class<?>[]{short.class, short.class, short.class, byte[].class},
                (short) address, (short) netKeyIndex, (short) appKeyIndex, appKey);
    }

    public void cfgAppKeyDelete(int address, int netKeyIndex, int appKeyIndex) {
        core("cfgAppKeyDelete", new Class<?>[]{short.class, short.class, short.class},
                (short) address, (short) netKeyIndex, (short) appKeyIndex);
    }

    public void cfgModelAppBind(int address, int elementAddress, int appKeyIndex, int modelId) {
        bindingModel = true;
        core("cfgModelAppBind", new Class<?>[]{short.class, short.class, short.class, int.class},
                (short) address, (short) elementAddress, (short) appKeyIndex, modelId);
    }

    public void cfgModelAppUnbind(int address, int elementAddress, int appKeyIndex, int modelId) {
        core("cfgModelAppUnbind", new Class<?>[]{short.class, short.class, short.class, int.class},
                (short) address, (short) elementAddress, (short) appKeyIndex, modelId);
    }

    public void cfgModelSubAddToGroup(int address, int elementAddress, int groupAddress, boolean virtualAddress, int modelId) {
        core("cfgModelSubAdd", new Class<?>[]{short.class, short.class, boolean.class, short.class, int.class},
                (short) address, (short) elementAddress, virtualAddress, (short) groupAddress, modelId);
    }

    public void cfgModelSubDeleteFromGroup(int address, int elementAddress, int groupAddress, boolean virtualAddress, int modelId) {
        core("cfgModelSubDelete", new Class<?>[]{short.class, short.class, boolean.class, short.class, int.class},
                (short) address, (short) elementAddress, virtualAddress, (short) groupAddress, modelId);
    }

    public void cfgNodeReset(int address) {
        core("cfgNodeReset", new Class<?>[]{short.class}, (short) address);
    }

    public void setCfgNodeIdentity(int address, int netKeyIndex, int identity) {
        core("cfgNodeIdentitySet", new Class<?>[]{short.class, short.class, byte.class},
                (short) address, (short) netKeyIndex, (byte) identity);
    }

    public boolean proxyCfgSetFilterType(int type) {
        return Boolean.TRUE.equals(core("proxyCfgSetFilterType", new Class<?>[]{int.class, int.class}, 0, type));
    }

    public boolean meshVendorModelRegister(int elementAddress, int modelId) {
        vendorModelId = modelId;
        return Boolean.TRUE.equals(core("meshModelRegister", new Class<?>[]{short.class, int.class}, (short) elementAddress, modelId));
    }

    /**
     * The core's result byte, or -1 when the core could not be called.
     */
    public byte sendVendorModelData(int address, int appKeyIndex, byte[] data, int length, int ttl) {
        Object ret = core("sendModelData", new Class<?>[]{int.class, short.class, byte[].class, int.class, int.class},
                vendorModelId, (short) address, data, appKeyIndex, ttl);
        return ret instanceof Byte ? (Byte) ret : (byte) -1;
    }

    public byte[] identityKeyGen(byte[] netKey) {
        Object key = core("identityKeyGen", new Class<?>[]{byte[].class}, (Object) netKey);
        return key instanceof byte[] ? (byte[]) key : null;
    }

    public byte[] identityHashGen(byte[] random, byte[] identityKey, int address) {
        Object hash = core("identityHashGen", new Class<?>[]{byte[].class, byte[].class, short.class}, identityKey, random, (short) address);
        return hash instanceof byte[] ? (byte[]) hash : null;
    }

    @Override
    public void ivUpdateFlagNotification(long ivIndex) {
        for (CoreMeshCallback callback : callbacks) callback.ivUpdateFlagNotification(ivIndex);
    }

    @Override
    public void seqNumberNotification(int seq) {
        for (CoreMeshCallback callback : callbacks) callback.seqNumberNotification(seq);
    }

    @Override
    public void meshProvisionComplete(byte status, byte errCode, byte[] devKey, short unicast, byte elementCnt, String address) {
        provisioning = false;
        for (CoreMeshCallback callback : callbacks) callback.meshProvisionComplete(status, errCode, devKey, unicast, elementCnt, address);
    }

    @Override
    public void meshCfgAppKeyAddComplete(byte result, int netKeyIndex, int appKeyIndex) {
        addingAppKey = false;
        for (CoreMeshCallback callback : callbacks) callback.meshCfgAppKeyAddComplete(result, netKeyIndex, appKeyIndex);
    }

    @Override
    public void meshCfgBindModelToAppComplete(byte result, int model, int appKeyIndex, int element) {
        bindingModel = false;
        for (CoreMeshCallback callback : callbacks) callback.meshCfgBindModelToAppComplete(result, model, appKeyIndex, element);
    }

    @Override
    public void meshCfgResetNodeResult(boolean result) {
        for (CoreMeshCallback callback : callbacks) callback.meshCfgResetNodeResult(result);
    }

    @Override
    public void meshCfgNodeIdentityStatusComplete(byte result, int identity, int netKeyIndex) {
        for (CoreMeshCallback callback : callbacks) callback.meshCfgNodeIdentityStatusComplete(result, identity, netKeyIndex);
    }

    @Override
    public void meshCfgRelayStatComplete(int dst, byte code, byte state, byte retransCount, byte retransInterval) {
        for (CoreMeshCallback callback : callbacks) callback.meshCfgRelayStatComplete(dst, code, state, retransCount, retransInterval);
    }

    @Override
    public void meshCfgProxyStatComplete(int dst, byte code, int status) {
        for (CoreMeshCallback callback : callbacks) callback.meshCfgProxyStatComplete(dst, code, status);
    }

    @Override
    public void receiveProxyConfigurationMessage(int state, int direction, short netId) {
        for (CoreMeshCallback callback : callbacks) callback.receiveProxyConfigurationMessage(state, direction, netId);
    }

    @Override
    public void onVendorModelData(int netKeyIndex, int appKeyIndex, int unicast, int dstUnicast, int ttl, int opCode,
                                  int rssi, int opCodeSize, int parameterLength, int parameterOffset, int length, byte[] data) {
        for (CoreMeshCallback callback : callbacks) {
            callback.onVendorModelData(netKeyIndex, appKeyIndex, unicast, dstUnicast, ttl, opCode,
                    rssi, opCodeSize, parameterLength, parameterOffset, length, data);
        }
    }

    @Override
    public void onVendorModelDatatrans(int length) {
        for (CoreMeshCallback callback : callbacks) callback.onVendorModelDatatrans(length);
    }

    public void meshCfgBindModelToGroupComplete(boolean result) {
        CoreMeshGroupBindCallback callback = groupBindCallback;
        if (callback != null) {
            callback.meshCfgBindModelToGroupComplete(result);
        }
    }
}
