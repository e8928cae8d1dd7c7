/*
 * Adapts the uSDK mesh interfaces to the RTK mesh SDK through one shared instance.
 * startMeshModuleIfNeed initialises the SDK once and registers the three callback wrappers as its
 * listeners. initStack then loads the keys, known nodes, IV index and a persisted sequence number
 * into the stack. The configuration and vendor-model commands run only when both the module flag
 * and the stack flag are set, and most of them also require Bluetooth to be enabled. Many commands
 * hand the caller's callback to a wrapper singleton before issuing the SDK request, rather than
 * calling it themselves; setProxyNode, sendVendorData and registerVendorModel return a status
 * directly instead.
 */
package com.galdarix.uhome.mesh.bridge;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.SharedStore;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.mesh.api.model.MeshAppKey;
import com.galdarix.uhome.mesh.api.model.MeshDeviceNode;
import com.galdarix.uhome.mesh.api.model.MeshNetKey;
import com.galdarix.uhome.usdk.base.DevConfig;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.realsil.sdk.mesh.CoreMeshAdapter;
import com.realsil.sdk.mesh.MeshStackInitConfig;
import com.realsil.sdk.mesh.RtkMeshManager;
import com.realsil.sdk.mesh.gattlayer.GattLayer;
import com.realsil.sdk.mesh.model.MeshNode;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * mesh蓝牙sdk的协议实现的接口
 */
public class RtkCoreMeshWrapper implements IMesh, IConfigModel, IVendorModel {

    /**
     * Tag handed to the SDK's setLogConfig in setLogLevel, so the SDK's own log lines carry it.
     */
    private static final String LOG_TAG = "Rtk-HaierMesh";
    public static final int MESH_TTL = 4;

    /**
     * Set once the SDK is initialised and the listeners are registered. It is cleared by
     * stopMeshModule, or when that setup throws, so that a later call retries the setup.
     */
    private AtomicBoolean mModuleStarted = new AtomicBoolean(false);
    /**
     * True only after meshStackInit returned an accepted code. initStack resets it at the start of
     * every attempt, so a failed re-init leaves it false.
     */
    private AtomicBoolean mStackInited = new AtomicBoolean(false);
    /**
     * Timeout argument passed to meshInviteDeviceProvision by inviteByOOB.
     */
    public static final long RTK_PROV_CONNECT_TIMEOUT = 6000L;
    /**
     * Timeout argument passed to changeProxy by setProxyNode.
     */
    private static final long RTK_CHENGE_PROV_TIMEOUT = 9500L;
    /**
     * Constant third argument passed to setCfgNodeIdentity, whatever identity value the caller
     * gives.
     */
    private static final byte IDENTITY = 1;

    /**
     * Margin added to the loaded sequence number and stored right after a successful init. For
     * example, a stored 250 becomes 350.
     */
    private static final long SEQ_NUMBER_SAVE_INTERVAL = 100;
    /**
     * SharedStore key under which the mesh sequence number persists across runs.
     */
    private static final String SEQ_NUMBER_SAVE_PATH = "rtk_mesh_seq_number";

    /**
     * Private, so every user goes through getInstance and shares the one instance.
     */
    private RtkCoreMeshWrapper() {
    }

    public static RtkCoreMeshWrapper getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Holder idiom: the JVM creates instance when InstanceHolder is first initialised, and
     * class-initialisation rules make that happen once even under concurrent first calls.
     */
    public static class InstanceHolder {
        public static final RtkCoreMeshWrapper instance = new RtkCoreMeshWrapper();

        public static RtkCoreMeshWrapper getInstance() {
            return instance;
        }
    }

    /**
     * Returns OK without doing anything when the mesh module is switched off in DevConfig or is
     * already started. Otherwise it needs a context and enabled Bluetooth before the SDK setup
     * runs. Being synchronized, it also serialises the start path against itself.
     */
    private synchronized ErrorConst startMeshModuleIfNeed() {
        if (!DevConfig.MODULE_MESH_OPEN) {
            uSDKLogger.w("DevConfig.MODULE_MESH_OPEN is false!");
            return ErrorConst.RET_USDK_OK;
        }
        if (this.mModuleStarted.get()) {
            uSDKLogger.w("Mesh module is already start!");
            return ErrorConst.RET_USDK_OK;
        }
        // A null context from SDKRuntime is reported as ERR_USDK_NOT_CALL_INIT, because nothing
        // can be initialised without it.
        Context context = SDKRuntime.getInstance().getContext();
        if (context == null) {
            uSDKLogger.e("startMeshModule fail,context is null ");
            return ErrorConst.ERR_USDK_NOT_CALL_INIT;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("startMeshModule fail, ble is disable!");
            return ErrorConst.ERR_USDK_BLE_NOT_OPEN;
        }
        try {
            // Only the thread that wins this CAS runs the SDK setup. The method is synchronized,
            // so a concurrent caller waits until the winner has finished initialising.
            if (mModuleStarted.compareAndSet(false, true)) {
                // 初始化Mesh sdk
                RtkMeshManager.initial(context);
                // Runs right after initial, so the SDK's log configuration follows the current
                // uSDK level from the start.
                setLogLevel(uSDKLogger.getLogLevel());

                // Auto-connect stays off after start; startAutoConnect turns it on only when a
                // caller asks.
                RtkMeshManager.getInstance().setStartAutoConnect(false);

                //Mesh网络事件监听
                RtkMeshManager.getInstance().setRtkMeshManagerCallback(RtkMeshManagerCallbackWrapper.getInstance());
                //Mesh协议监听
                CoreMeshAdapter.getInstance().registerCallback(RtkCoreMeshCallbackWrapper.getInstance());
                //组相关监听
                CoreMeshAdapter.getInstance().setMeshGroupBindCallback(RtkCoreMeshGroupBindCallbackWrapper.getInstance());
                uSDKLogger.d("Mesh module start success!");
            }
        } catch (Exception e) {
            uSDKLogger.e("RTK Mesh initial fail !!");
            e.printStackTrace();
            // Resetting the flag lets the next start attempt run the SDK setup again instead of
            // assuming it succeeded.
            mModuleStarted.compareAndSet(true, false);
            return ErrorConst.ERR_INTERNAL;
        }

        return ErrorConst.RET_USDK_OK;
    }

    /**
     * The stack counts as usable only with both flags set. After stopMeshModule this returns false
     * even though mStackInited keeps its value.
     */
    private Boolean successInit() {
        return mModuleStarted.get() && mStackInited.get();
    }


    /**
     * The callback gets the start result. That result is also RET_USDK_OK when the module is
     * disabled or already running.
     */
    @Override
    public void startMeshModule(ISimpleCallback callback) {
        CallbackCaller.simpleCallback(callback, startMeshModuleIfNeed());
    }

    /**
     * Detaches the listeners registered at start and clears the module flag. Stopping a module
     * that is already stopped still reports OK.
     */
    @Override
    public void stopMeshModule(ISimpleCallback callback) {
        if (!this.mModuleStarted.get()) {
            uSDKLogger.w("Mesh module is already stop!");
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }
        RtkMeshManager rtkMeshManager = RtkMeshManager.getInstance();
        // Both SDK singletons are null-checked before the listeners are detached.
        if (rtkMeshManager != null) {
            rtkMeshManager.setRtkMeshManagerCallback(null);
        }
        CoreMeshAdapter coreMeshAdapter = CoreMeshAdapter.getInstance();
        if (coreMeshAdapter != null) {
            coreMeshAdapter.unregisterCallback(RtkCoreMeshCallbackWrapper.getInstance());
            coreMeshAdapter.setMeshGroupBindCallback(null);
        }
        // Cleared after the listeners are detached, so the next startMeshModuleIfNeed registers
        // them again.
        mModuleStarted.set(false);
        CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
    }

    /**
     * Starts the module itself if needed, so callers need not call startMeshModule first. It then
     * validates the arguments and loads them into the stack. On success it records the data in
     * DataCenter, sets the stack flag and then persists the sequence number.
     */
    @Override
    public void initStack(int groupUnicastAddress, long ivIndex, int ttl, List<MeshDeviceNode> knowNodes, List<MeshNetKey> netKeys, List<MeshAppKey> appKeys, ISimpleCallback callback) {
        ErrorConst startResult = startMeshModuleIfNeed();
        if (startResult != ErrorConst.RET_USDK_OK) {
            CallbackCaller.onSimpleCallback(callback, startResult);
            return;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("init fail, ble is disable!");
            CallbackCaller.onSimpleCallback(callback, ErrorConst.ERR_USDK_BLE_NOT_OPEN);
            return;
        }
        // Accepts 1 to 32767 only, which also makes the short cast below lossless. For example,
        // 32767 passes and 32768 is rejected.
        if (groupUnicastAddress > Short.MAX_VALUE || groupUnicastAddress < 1) {
            uSDKLogger.e("init fail,unicast = <%d>", groupUnicastAddress);
            CallbackCaller.onSimpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }
        if (ivIndex < 0L) {
            uSDKLogger.e("init fail,ivIndex = <%d>", ivIndex);
            CallbackCaller.onSimpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }
        if (ListUtil.isNullOrBlank(netKeys) || netKeys.size() < 1) {
            uSDKLogger.e("init fail,netKeys = <%s> ", netKeys);
            CallbackCaller.onSimpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }
        if (ListUtil.isNullOrBlank(appKeys) || appKeys.size() < 1) {
            uSDKLogger.e("init fail,appKeys = <%s> ", appKeys);
            CallbackCaller.onSimpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }
        // Cleared before the attempt so that any failure below leaves successInit false and blocks
        // the commands.
        mStackInited.set(false);
        try {
            short unicast = (short) groupUnicastAddress;
            List<byte[]> mNetKeys = ListUtil.transform(netKeys, MeshNetKey::getData);
            List<byte[]> mAppKeys = ListUtil.transform(appKeys, MeshAppKey::getData);
            List<MeshNode> meshNodes = transformMeshNodes(knowNodes);
            // Loads the last persisted sequence number. On a first run nothing is stored and 0 is
            // used.
            long seqNum = SharedStore.getInstance(SDKRuntime.getInstance().getContext()).getLong(SEQ_NUMBER_SAVE_PATH, 0);
            for (int i = 0; i < mNetKeys.size(); i++) {
                // only key sizes are logged, never the key bytes
                byte[] netKey = mNetKeys.get(i);
                // appKeys must have at least as many entries as netKeys. Otherwise get throws, and
                // the catch below reports ERR_USDK_INVALID_PARAM.
                byte[] appKey = mAppKeys.get(i);
                uSDKLogger.d("stack init netkey: %d bytes, appkey: %d bytes, ivIndex: %d seqNumber to %d",
                        netKey == null ? 0 : netKey.length, appKey == null ? 0 : appKey.length, ivIndex, seqNum);
            }
            // Math.max clamps a negative stored value to 0 before it reaches the stack config.
            MeshStackInitConfig config =
                    new MeshStackInitConfig(unicast, mNetKeys, mAppKeys, meshNodes, ivIndex, Math.max(seqNum, 0));
            int ret = CoreMeshAdapter.getInstance().meshStackInit(config);

            // 0 and 3 are both treated as a usable stack
            if (ret == 0 || ret == 3) {
                // Recorded in DataCenter, the same store whose getAppKey lookups gate
                // bindAppKeyToModel, setAppKey and sendVendorData.
                DataCenter.getInstance().recordInitData(groupUnicastAddress, ivIndex, knowNodes, netKeys, appKeys);
                mStackInited.set(true);
                CallbackCaller.onSimpleCallback(callback, ErrorConst.RET_USDK_OK);
                uSDKLogger.d("stack init record seqNumber to %d", (seqNum + SEQ_NUMBER_SAVE_INTERVAL));
                // The stored value is set ahead of the one in use. If the process restarts before
                // the callback below writes a real number, the next init starts from 350 rather
                // than reusing 250.
                SharedStore.getInstance(SDKRuntime.getInstance().getContext()).putLong(SEQ_NUMBER_SAVE_PATH, (seqNum + SEQ_NUMBER_SAVE_INTERVAL));

                // From now on, each number the callback wrapper reports through onSuccess
                // overwrites the stored value; intValue is widened to long.
                RtkCoreMeshCallbackWrapper.getInstance().setSeqNumCallback(new ICallback<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                        uSDKLogger.d("stack init record seqNumber to %d", data);
                        SharedStore.getInstance(SDKRuntime.getInstance().getContext()).putLong(SEQ_NUMBER_SAVE_PATH, data.intValue());
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        uSDKLogger.d("stack init error = " + error.toString());
                    }
                });

                // The TTL is applied only after a successful init.
                CoreMeshAdapter.getInstance().setTtlValue(ttl);
                uSDKLogger.d("stack init ttl to %d", ttl);

            } else {
                // Any other return code fails the call with ERR_USDK_INVALID_PARAM and leaves the
                // stack flag false.
                uSDKLogger.e("init fail, meshStackInit ret -> %d", ret);
                CallbackCaller.onSimpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
            }
        } catch (Exception e) {
            // Exceptions from the key transforms, the node mapping or the SDK are also reported as
            // ERR_USDK_INVALID_PARAM, with the stack flag cleared.
            uSDKLogger.e("init fail, %s", e.getMessage());
            mStackInited.set(false);
            CallbackCaller.onSimpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
        }
    }

    /**
     * Maps each MeshDeviceNode to an SDK MeshNode carrying its unicast, element count and key.
     * Both initStack and addKnownNodes use it.
     */
    private List<MeshNode> transformMeshNodes(List<MeshDeviceNode> knowNodes) {
        return ListUtil.transform(knowNodes, (node) -> new MeshNode(node.getUnicast(), node.getElementNum(), node.getMeshKey()));
    }

    /**
     * Validates the stack state, Bluetooth, the address and the numeric arguments. It then
     * registers the caller's callback and starts provisioning, and it does not call the callback
     * itself on that path.
     */
    @Override
    public void inviteByOOB(String address, int attentionDuration, byte[] oob, int groupUnicastAddress, ICallback<MeshDeviceNode> callback) {
        uSDKLogger.d("inviteByOOB params address: %s, attentionDuration: %d, unicast: %d", address, attentionDuration, groupUnicastAddress);

        if (!successInit()) {
            uSDKLogger.w("inviteByOOB fail, stack not init!");
            CallbackCaller.onFailure(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("inviteByOOB fail, ble is disable!");
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
            return;
        }
        // checkBluetoothAddress accepts only upper-case hex letters, so the address is upper-cased
        // both for the check and for the SDK call below.
        if (TextUtils.isEmpty(address) || !BluetoothAdapter.checkBluetoothAddress(address.toUpperCase())) {
            uSDKLogger.w("inviteByOOB fail, address = <%s>!", address);
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        if (attentionDuration < 0) {
            uSDKLogger.w("inviteByOOB fail, attentionDuration = <%d>!", attentionDuration);
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        if (groupUnicastAddress < 0) {
            uSDKLogger.w("inviteByOOB fail, unicast = <%d>!", groupUnicastAddress);
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("inviteByOOB fail, ble is disable!");
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
            return;
        }

        // The callback is stored on the wrapper before the provisioning request is issued.
        RtkCoreMeshCallbackWrapper.getInstance().setInviteCallback(callback);
        // attentionDuration is narrowed to a byte, so only its low 8 bits reach the SDK; for
        // example, 300 becomes 44.
        RtkMeshManager.getInstance().meshInviteDeviceProvision(address.toUpperCase(), (byte) attentionDuration, oob, groupUnicastAddress, RTK_PROV_CONNECT_TIMEOUT);

    }

    /**
     * Closes the SDK's GATT connection without a device id. closeGatt below does the same for one
     * device id.
     */
    @Override
    public void closeConnect() {
        RtkMeshManager.getInstance().disconnectAndCloseGatt();
    }

    @Override
    public void closeGatt(String bleDevId) {
        RtkMeshManager.getInstance().disconnectAndCloseGatt(bleDevId);
    }

    /**
     * Passed straight to the SDK with no init or Bluetooth check.
     */
    @Override
    public boolean isNodeIdentifyAdvAddress(int unicast, byte[] data, byte[] deviceAdress) {
        return RtkMeshManager.getInstance().isNodeIdentifyAdvAddress(unicast, data, deviceAdress);
    }

    /**
     * Reports OK for any non-null node without checking the init state or Bluetooth.
     */
    @Override
    public void addKnownNodes(MeshDeviceNode node, ISimpleCallback callback) {
        if (node == null) {
            uSDKLogger.e("addKnownNodes error, node is null");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }

        uSDKLogger.d("addKnownNodes <%s> ok!", node);
        // The node is recorded in DataCenter, and its key is added to the running stack through a
        // one-element list built by the same mapping initStack uses.
        DataCenter.getInstance().addKnownNodes(node);
        List<MeshNode> meshNodes = transformMeshNodes(Collections.singletonList(node));
        CoreMeshAdapter.getInstance().addDevKey(meshNodes);
        CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
    }

    /**
     * Returns false when the SDK has no GATT layer yet.
     */
    @Override
    public boolean isConnect(String bleDevId) {
        GattLayer gattLayer = RtkMeshManager.getInstance().getGattLayer();
        return (gattLayer != null && gattLayer.isConnected(bleDevId));
    }

    @Override
    public void setCfgNodeIdentity(int unicast, int identity, SimpleCallback callback) {
        if (!successInit()) {
            uSDKLogger.w("rmModelFromGroup fail, stack not init!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        // The request and the callback registration happen while holding the callback wrapper's
        // monitor, so they form one step for any code locking that same instance.
        synchronized (RtkCoreMeshCallbackWrapper.getInstance()) {
            // Both unicast and identity are narrowed to short.
            CoreMeshAdapter.getInstance().setCfgNodeIdentity((short) unicast, (short) identity, IDENTITY);
            RtkCoreMeshCallbackWrapper.getInstance().setNodeIdentityCallback(callback);
        }
    }

    @Override
    public void meshProvReject() {
        RtkMeshManager.getInstance().meshProvReject();
    }

    /**
     * The same IMeshCallback is installed on both the manager wrapper and the core wrapper.
     */
    @Override
    public void setMeshCallback(IMeshCallback callback) {
        RtkMeshManagerCallbackWrapper.getInstance().setMeshCallback(callback);
        RtkCoreMeshCallbackWrapper.getInstance().setMeshCallback(callback);
    }

    @Override
    public void bindAppKeyToModel(int modelAddress, int index, int modelID, int appKeyIdx, SimpleCallback callback) {
        if (!successInit()) {
            uSDKLogger.w("bindAppKeyToModel fail, stack not init!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("bindAppKeyToModel fail, ble is disable!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
            return;
        }

        // The callback is stored before the app key lookup. When the key is missing, the failure
        // goes to the caller directly here and no SDK request is made.
        RtkCoreMeshCallbackWrapper.getInstance().setBindAppKeyToModelCallback(callback);
        short address = (short) modelAddress;
        // The element address is the node address plus the element index. For example, node 0x0010
        // with index 2 gives 0x0012; the short cast wraps values past 32767.
        short elementAddress = (short) (address + index);
        short appKeyIndex = (short) appKeyIdx;
        // Only app key indices that DataCenter knows are bound.
        if (DataCenter.getInstance().getAppKey(appKeyIdx) == null) {
            uSDKLogger.w("bindAppKeyToModel failed,appKey not found by index<%d>", appKeyIdx);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        CoreMeshAdapter.getInstance().cfgModelAppBind(address, elementAddress, appKeyIndex, modelID);
    }

    @Override
    public void unBindAppKeyFromModel(int modelAddress, int index, int modelID, int appKeyIdx, SimpleCallback callback) {
        if (!successInit()) {
            uSDKLogger.w("unBindAppKeyFromModel fail, stack not init!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("unBindAppKeyFromModel fail, ble is disable!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
            return;
        }

        // Unlike binding, this does not look the app key up in DataCenter before the request.
        RtkCoreMeshCallbackWrapper.getInstance().setUnBindAppKeyToModelCallback(callback);
        short nodeAddress = (short) modelAddress;
        short elementAddress = (short) (nodeAddress + index);
        CoreMeshAdapter.getInstance().cfgModelAppUnbind(nodeAddress, elementAddress, (short) appKeyIdx, modelID);
    }


    @Override
    public void unsetDevice(int unicastAddress, SimpleCallback callback) {

        if (!successInit()) {
            uSDKLogger.w("unsetDevice fail, stack not init!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("unsetDevice fail, ble is disable!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
            return;
        }
        RtkCoreMeshCallbackWrapper.getInstance().setUnsetDeviceCallback(callback);

        short address = (short) unicastAddress;
        // The reset request takes the unicast narrowed to short.
        CoreMeshAdapter.getInstance().cfgNodeReset(address);
    }

    @Override
    public void setProxyFilterType(int type, SimpleCallback callback) {
        if (!successInit()) {
            uSDKLogger.w("setProxyFilterType fail, stack not init!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("setProxyFilterType fail, ble is disable!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
            return;
        }

        // The SDK's boolean result is only logged. The callback gets RET_USDK_OK whatever it
        // returned.
        boolean result = CoreMeshAdapter.getInstance().proxyCfgSetFilterType(type);
        uSDKLogger.w("proxyCfgSetFilterType ret, %s", result);
        CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK.toError());
    }

    @Override
    public void setAppKey(int unicastAddress, int netKeyIdx, int appKeyIdx, SimpleCallback callback) {
        if (!successInit()) {
            uSDKLogger.w("setAppKey fail, stack not init!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("setAppKey fail, ble is disable!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
            return;
        }

        short unicast = (short) unicastAddress;
        short netKeyIndex = (short) netKeyIdx;
        short appKeyIndex = (short) appKeyIdx;
        // The key bytes sent to the node come from DataCenter, so only indices recorded there can
        // be added.
        MeshAppKey appKey = DataCenter.getInstance().getAppKey(appKeyIdx);
        if (appKey == null) {
            uSDKLogger.w("setAppKey failed,appKey not found by index<%d>", appKeyIdx);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        RtkCoreMeshCallbackWrapper.getInstance().setSetAppKeyCallback(callback);
        uSDKLogger.d("cfgAppKeyAdd -> dst = %d, netKeyIndex = %d, appKeyIndex = %d", unicast, netKeyIndex, appKeyIndex);
        CoreMeshAdapter.getInstance().cfgAppKeyAdd(unicast, netKeyIndex, appKeyIndex, appKey.getData());
    }

    /**
     * Has no callback, so every early exit and the request result are visible only in the log.
     */
    @Override
    public void delAppKey(int unicastAddress, int netKeyIdx, int appKeyIdx) {
        if (!successInit()) {
            uSDKLogger.w("delAppKey fail, stack not init!");
            return;
        }

        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("delAppKey fail, ble is disable!");
            return;
        }

        short unicast = (short) unicastAddress;
        short netKeyIndex = (short) netKeyIdx;
        short appKeyIndex = (short) appKeyIdx;
        uSDKLogger.d("appKeyDelete -> dst = %d, netKeyIndex = %d, appKeyIndex = %d.", unicast, netKeyIndex, appKeyIndex);
        CoreMeshAdapter.getInstance().cfgAppKeyDelete(unicast, netKeyIndex, appKeyIndex);
    }

    @Override
    public void addModelToGroup(int modelAddress, int modelID, int index, int groupAddress, SimpleCallback callback) {
        if (!successInit()) {
            uSDKLogger.w("addModelToGroup fail, stack not init!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("addModelToGroup fail, ble is disable!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
            return;
        }
        // Group results go through the group bind wrapper, not the core callback wrapper.
        RtkCoreMeshGroupBindCallbackWrapper.getInstance().setAddModelToGroupCallback(callback);

        short address = (short) modelAddress;

        short sIndex = (short) groupAddress;
        // The SDK call runs on uSDKAsyncTask, so the caller's thread returns before the request is
        // issued. The element index is passed as int, unconverted.
        uSDKAsyncTask.execute(() -> {
            CoreMeshAdapter.getInstance().cfgModelSubAddToGroup(address, index, sIndex, false, modelID);
        });
    }

    @Override
    public void rmModelFromGroup(int modelAddress, int modelID, int index, int groupAddress, SimpleCallback callback) {
        if (!successInit()) {
            uSDKLogger.w("rmModelFromGroup fail, stack not init!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("rmModelFromGroup fail, ble is disable!");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
            return;
        }
        // Mirrors addModelToGroup, registering on the same group bind wrapper but with the remove
        // callback.
        RtkCoreMeshGroupBindCallbackWrapper.getInstance().setRmModelToGroupCallback(callback);

        short address = (short) modelAddress;

        short sIndex = (short) groupAddress;
        // Runs on uSDKAsyncTask for the same reason as in addModelToGroup.
        uSDKAsyncTask.execute(() -> {
            CoreMeshAdapter.getInstance().cfgModelSubDeleteFromGroup(address, index, sIndex, false, modelID);
        });
    }

    /**
     * Enables the auto-connect that startMeshModuleIfNeed switches off at start.
     */
    @Override
    public void startAutoConnect() {
        RtkMeshManager.getInstance().startAutoConnect();
    }

    @Override
    public void setCallback(IConfigCallback callback) {
        RtkCoreMeshCallbackWrapper.getInstance().setConfigCallback(callback);
    }

    @Override
    public void disconnectAndCloseGatt(String bleDevId) {
        // Blank ids are ignored here, whereas closeGatt passes any id through.
        if (StringUtil.isNullOrBlank(bleDevId)) {
            uSDKLogger.w("disconnectAndCloseGatt fail, bleDevId is empty or null!");
            return;
        }
        RtkMeshManager.getInstance().disconnectAndCloseGatt(bleDevId);
    }

    @Override
    public ErrorConst setProxyNode(String deviceAddress) {
        if (!successInit()) {
            uSDKLogger.w("setProxyNode fail, stack not init!");
            return ErrorConst.ERR_MODULE_UNSTARTED;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("setProxyNode fail, ble is disable!");
            return ErrorConst.ERR_USDK_BLE_NOT_OPEN;
        }
        // The address is upper-cased for the same validity rule as in inviteByOOB.
        if (TextUtils.isEmpty(deviceAddress) || !BluetoothAdapter.checkBluetoothAddress(deviceAddress.toUpperCase())) {
            uSDKLogger.w("setProxyNode fail, address = <%s>!", deviceAddress);
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }
        // changeProxy returning true maps to OK; false maps to ERR_USDK_DEVICE_CONNECT_FAIL.
        boolean conn = RtkMeshManager.getInstance().changeProxy(deviceAddress.toUpperCase(), RTK_CHENGE_PROV_TIMEOUT);
        uSDKLogger.d("RTK setProxyNode ret -> %s", conn);
        if (conn) return ErrorConst.RET_USDK_OK;
        return ErrorConst.ERR_USDK_DEVICE_CONNECT_FAIL;
    }


    /**
     * Reports only the stack flag, not whether the module is still started.
     */
    @Override
    public boolean isStackInited() {
        return mStackInited.get();
    }

    /**
     * Returns -1 when the stack is not ready, -2 when Bluetooth is off and -3 for an unknown app
     * key index. Otherwise it returns the SDK's byte result widened to int.
     */
    @Override
    public int sendVendorData(int unicastAddress, int appKeyIdx, byte[] data, int ttl) {
        if (!successInit()) {
            uSDKLogger.w("sendVendorData fail, stack not init!");
            return -1;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("sendVendorData fail, ble is disable!");
            return -2;
        }

        short appKeyIndex = (short) appKeyIdx;
        if (DataCenter.getInstance().getAppKey(appKeyIdx) == null) {
            uSDKLogger.w("sendVendorData failed,appKey not found by index<%d>", appKeyIdx);
            return -3;
        }

        // The payload is logged in hex, and its full length is passed along with it.
        uSDKLogger.d("sendVendorData <%s> to -> %d", StringUtil.binary2Hex(data), unicastAddress);
        byte ret = CoreMeshAdapter.getInstance().sendVendorModelData(unicastAddress, appKeyIndex, data, data.length, ttl);
        uSDKLogger.d("sendVendorData to %d ret -> %d", unicastAddress, ret);
        return ret;
    }

    /**
     * Stores the vendor callback, then registers the model. It returns 0 on success, -5 when the
     * SDK refuses, and -1 or -2 for the same state checks as sendVendorData.
     */
    @Override
    public int registerVendorModel(int modelAddress, int modelID, IVendorModelCallback callback) {
        if (!successInit()) {
            uSDKLogger.w("registerVendorModel fail, stack not init!");
            return -1;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("registerVendorModel fail, ble is disable!");
            return -2;
        }

        // The callback is installed before registration, and stays installed even when the SDK
        // returns false.
        RtkCoreMeshCallbackWrapper.getInstance().setMeshVendorModelCallback(callback);
        short address = (short) modelAddress;
        boolean result = CoreMeshAdapter.getInstance().meshVendorModelRegister(address, modelID);
        uSDKLogger.d("registerVendorModel modelId -> 0x%s ret = %s", Integer.toHexString(modelID), result);
        return result ? 0 : -5;
    }


    /**
     * Translates a uSDK log level to an SDK log setting: 8 to 5, 4 to 4, 2 to 3 and 1 to 1. Any
     * other value, such as 3, turns SDK logging off with level 0.
     */
    @Override
    public void setLogLevel(int level) {
        boolean enable = false;
        int rtkLevel = 0;
        // map uSDK log level to RTK log level
        switch (level) {
            case 8:
                enable = true;
                rtkLevel = 0x05;
                break;
            case 4:
                enable = true;
                rtkLevel = 0x04;
                break;
            case 2:
                enable = true;
                rtkLevel = 0x03;
                break;
            case 1:
                enable = true;
                rtkLevel = 0x01;
                break;
            default:
                enable = false;
                break;
        }
        // Errors are logged rather than thrown, so a logging failure during startMeshModuleIfNeed
        // does not reach its catch and undo the start.
        try {
            RtkMeshManager rtkMeshManager = RtkMeshManager.getInstance();
            if (rtkMeshManager != null) {
                uSDKLogger.d("setLogLevel RTKMesh enable -> %s level -> %d rtkLogLevel -> %d",
                        enable, level, rtkLevel);
                rtkMeshManager.setLogConfig(LOG_TAG, enable, rtkLevel);
            }
        } catch (Exception e) {
            uSDKLogger.e("setLogLevel RTKMesh enable -> %s level -> %d rtkLogLevel -> %d error",
                    enable, level, rtkLevel, e);
        }
    }
}
