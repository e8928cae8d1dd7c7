/*
 * Singleton listener for the realsil mesh SDK's CoreMeshCallback events, which turns each event
 * into a uSDK result for a callback registered beforehand through the setters. Five completion
 * handlers are one-shot: each copies the field to a local, clears the field, then calls the local,
 * so one registration serves one event. Relay and proxy configuration results use a
 * per-destination queue of CallbackAdapters, filled by addCallbackAdapter and drained by the
 * matching status event or by the adapter's timeout. IV index, vendor data, proxy configuration
 * and sequence number events go to callbacks that stay registered.
 */
package com.galdarix.uhome.mesh.bridge;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.mesh.api.callback.CallbackAdapter;
import com.galdarix.uhome.mesh.api.model.MeshDeviceNode;
import com.galdarix.uhome.mesh.api.model.NodeRelayParam;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.realsil.sdk.mesh.callback.CoreMeshCallback;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RtkCoreMeshCallbackWrapper extends CoreMeshCallback {

    private IMeshCallback mMeshCallback;
    private ICallback<MeshDeviceNode> mInviteCallback;
    private SimpleCallback mSetAppKeyCallback;
    private SimpleCallback mBindAppKeyToModelCallback;
    private SimpleCallback mUnBindAppKeyToModelCallback;
    private SimpleCallback mUnsetDeviceCallback;
    private SimpleCallback nodeIdentityCallback;
    private IConfigCallback mConfigCallback;
    private IVendorModelCallback mMeshVendorModelCallback;
    private ICallback<Integer> mSeqNumCallback;
    /**
     * Pending relay and proxy requests, keyed by destination address as a short. Each list holds
     * the newest adapter first and the oldest last, and a destination's entry is removed once its
     * list is empty.
     */
    private final Map<Short, LinkedList<CallbackAdapter<?>>> mFeatureCallbackAdapters
            = new ConcurrentHashMap<>();

    private RtkCoreMeshCallbackWrapper() {
    }

    private static class RtkCoreMeshCallbackWrapperHolder {
        private static RtkCoreMeshCallbackWrapper instance = new RtkCoreMeshCallbackWrapper();
    }

    public static RtkCoreMeshCallbackWrapper getInstance() {
        return RtkCoreMeshCallbackWrapperHolder.instance;
    }

    /**
     * Timeout handler installed on every queued adapter. It drops the adapter from its
     * destination's list and removes the map entry only while that entry still maps to this same
     * list, so a list created in the meantime for the destination is kept. It then detaches the
     * adapter's timeout.
     */
    private void adapterTimeout(CallbackAdapter<?> adapter) {
        LinkedList<CallbackAdapter<?>> adapters = mFeatureCallbackAdapters.get(adapter.getDst());

        // Nothing to remove when an event handler already emptied and removed this destination's
        // list.
        if (adapters == null) {
            return;
        }
        synchronized (this) {
            adapters.remove(adapter);
            if (adapters.isEmpty()) {
                mFeatureCallbackAdapters.remove(adapter.getDst(), adapters);
            }
        }
        adapter.setTimeout(null);
        uSDKLogger.d("callback timeout adapter = %s, adapters = %d, mapSize = %d",
                adapter, adapters.size(), mFeatureCallbackAdapters.size());
    }

    /**
     * New adapters go to the front and the handlers take from the back, so the replies for one
     * destination are matched in request order. For example, with A and then B queued for
     * destination 5 the list is [B, A], and the first status from 5 goes to A.
     */
    public synchronized <T> void addCallbackAdapter(CallbackAdapter<T> adapter) {
        LinkedList<CallbackAdapter<?>> adapters = mFeatureCallbackAdapters.get(adapter.getDst());
        if (adapters == null) {
            adapters = new LinkedList<>();
            adapter.setTimeout(this::adapterTimeout);
            adapters.addFirst(adapter);
            mFeatureCallbackAdapters.put(adapter.getDst(), adapters);
        } else {
            adapter.setTimeout(this::adapterTimeout);
            adapters.addFirst(adapter);
        }
    }

    /**
     * Returns null instead of throwing when the list is empty, for example when a timeout removed
     * the last adapter between the caller's emptiness check and this call.
     */
    private CallbackAdapter<?> removeLast(LinkedList<CallbackAdapter<?>> callbackAdapters) {
        try {
            return callbackAdapters.removeLast();
        } catch (Exception ignore) {
        }
        return null;
    }


    @Override
    public void ivUpdateFlagNotification(long ivIndex) {
        uSDKLogger.d("RTK ivUpdateFlagNotification -> newIvIndex = %d", ivIndex);
        // The mesh callback is never cleared here, so it receives every IV index update; when none
        // is registered the update is only logged.
        IMeshCallback callback = mMeshCallback;
        if (callback != null) {
            callback.onIvIndexUpdate(ivIndex);
        } else {
            uSDKLogger.d("RTK ivUpdateFlagNotification mMeshCallback == null!");
        }
    }

    @Override
    public void meshCfgRelayStatComplete(int dst, byte code, byte state, byte retransCount, byte retransInterval) {
        uSDKLogger.d("meshCfgRelayStatComplete ret dst = %d, code = %d, status = %d, count = %d, step = %d",
                dst, code, state, retransCount, retransInterval);

        // The cast to short is needed to find the entry: the map's keys are Short, and an int key
        // would box to Integer, which never equals a Short.
        LinkedList<CallbackAdapter<?>> adapters = mFeatureCallbackAdapters.get((short) dst);
        if (adapters == null || adapters.isEmpty()) {
            uSDKLogger.w("meshCfgRelayStatComplete adapters is empty or null!");
            return;
        }

        CallbackAdapter adapter;
        synchronized (this) {
            adapter = removeLast(adapters);
        }
        if (adapter == null) {
            uSDKLogger.w("meshCfgRelayStatComplete adapter is null!");
            return;
        }

        // function type 2: get, 1: set
        int type = adapter.getFunctionType();
        // A get (type 2) succeeds with a NodeRelayParam built from the reported state and
        // retransmission values, and a set (type 1) succeeds with null. A failure of either kind
        // carries the status code as a decimal string in its failure reason. An adapter of any
        // other type gets no result but is still dequeued.
        if (type == 2) {
            if (code == 0) {
                adapter.onSuccess(new NodeRelayParam(state, retransCount, retransInterval));
            } else {
                uSDKError error = ErrorConst.ERR_USDK_MESH_FEATURE_SETTING.toError();
                error.setDescription("Get relay feature fail!");
                error.setFailureReason(String.valueOf(code));
                adapter.onFailure(error);
            }
        } else if (type == 1) {
            if (code == 0) {
                adapter.onSuccess(null);
            } else {
                uSDKError error = ErrorConst.ERR_USDK_MESH_FEATURE_SETTING.toError();
                error.setFailureReason(String.valueOf(code));
                error.setDescription("Set relay feature fail!");
                adapter.onFailure(error);
            }
        }

        // Detaching the timeout after the answer keeps this adapter from also being reported as
        // timed out. The destination's entry is removed once its list is empty.
        adapter.setTimeout(null);
        if (adapters.isEmpty()) {
            mFeatureCallbackAdapters.remove((short) dst);
        }
    }

    @Override
    public void meshCfgAppKeyAddComplete(byte result, int netKyeIndex, int appKeyIndex) {
        uSDKLogger.d("RTK mSetAppKeyCallback result = %d,netKyeIndex = %d,appKeyIndex = %d!"
                , result, netKyeIndex, appKeyIndex);
        // Status 0 means success. Any other status becomes the uSDKError code, with the message
        // from RtkErrMsg; the bind handler below follows the same rule.
        SimpleCallback callback = mSetAppKeyCallback;
        if (callback != null) {
            mSetAppKeyCallback = null;
            callback.onCallback(result == 0 ? ErrorConst.RET_USDK_OK.toError()
                    : new uSDKError(result, RtkErrMsg.getStatusErrMsg(result)));
        } else {
            uSDKLogger.d("RTK mSetAppKeyCallback mInviteCallback == null!");
        }
    }

    @Override
    public void meshCfgBindModelToAppComplete(byte result, int model, int appKeyIndex, int element) {
        uSDKLogger.d("RTK meshBindModelToAppSuccess result = %d,model = %d,appKeyIndex = %d,element = %d!"
                , result, model, appKeyIndex, element);
        SimpleCallback callback = mBindAppKeyToModelCallback;
        if (callback != null) {
            mBindAppKeyToModelCallback = null;
            callback.onCallback(result == 0 ? ErrorConst.RET_USDK_OK.toError()
                    : new uSDKError(result, RtkErrMsg.getStatusErrMsg(result)));
        } else {
            uSDKLogger.d("RTK meshBindModelToAppSuccess mInviteCallback == null!");
        }
    }

    @Override
    public void meshCfgResetNodeResult(boolean result) {
        uSDKLogger.d("RTK meshResetNodeResult: %s", result);
        // The reset result is only a boolean, so a failure carries no detail beyond ERR_INTERNAL.
        SimpleCallback callback = mUnsetDeviceCallback;
        if (callback != null) {
            mUnsetDeviceCallback = null;
            callback.onCallback(result ? uSDKError.RET_USDK_OK : ErrorConst.ERR_INTERNAL.toError());
        } else {
            uSDKLogger.d("RTK meshResetNodeResult mUnsetDeviceCallback == null!");
        }
    }

    @Override
    public void meshProvisionComplete(byte status,
                                      byte errCode,
                                      byte[] devKey, short unicast,
                                      byte elementCnt,
                                      String address) {
        uSDKLogger.d("RTK meshProvsionComplete: 0x%s-0x%s, devKey: %s, unicast: %d,"
                + " elementNum: %d, bleAddr: %s",
                Integer.toHexString(status), Integer.toHexString(errCode), StringUtil.binary2Hex(devKey),
                unicast, elementCnt, address);
        ICallback<MeshDeviceNode> callback = mInviteCallback;
        if (callback != null) {
            mInviteCallback = null;
            // Status 0 yields the new node from the address, unicast, device key and element
            // count. For status 5 the code combines both bytes as status shifted left 8 plus
            // errCode, so errCode 3 gives 1283. Any other status gives status times 256, for
            // example 2 gives 512.
            if (status == 0) {
                callback.onSuccess(new MeshDeviceNode(address, unicast, devKey, elementCnt));
            } else {
                if (status == 5) {
                    callback.onFailure(new uSDKError((status << 8) + errCode,
                            RtkErrMsg.getProvisioningErrMsg(errCode)));
                } else {
                    callback.onFailure(new uSDKError(status << 8, RtkErrMsg.getRtkErrMsg(status)));
                }
            }
        } else {
            uSDKLogger.d("RTK meshProvsionComplete mInviteCallback == null!");
        }
    }

    @Override
    public void meshCfgNodeIdentityStatusComplete(byte result, int identity, int netKeyIndex) {
        uSDKLogger.d("RTK meshCfgNodeIdentity -> status = %d, identity = %d, netKeyIndex = %d",
                result, identity, netKeyIndex);
        uSDKError error;
        // The result is built before the lock is taken. A nonzero result keeps ERR_INTERNAL's
        // error but replaces its code with the raw result.
        if (result == 0) {
            error = ErrorConst.RET_USDK_OK.toError();
        } else {
            error = ErrorConst.ERR_INTERNAL.toError();
            error.setCode(result);
        }
        // Reading, clearing and calling the callback all happen under the lock that
        // setNodeIdentityCallback also holds, so a new registration cannot interleave with this
        // event.
        synchronized (this) {
            SimpleCallback callback = nodeIdentityCallback;
            if (callback == null) {
                uSDKLogger.w("RTK meshCfgNodeIdentityStatComplete nodeIdentityCallback == null!");
                return;
            }
            nodeIdentityCallback = null;
            callback.onCallback(error);
        }
    }

    @Override
    public void onVendorModelData(int netKeyIndex, int appKeyIndex, int unicast,
                                  int dstUnicast, int ttl, int opCode,
                                  int rssi, int opCodeSize, int parameterLength,
                                  int parameterOffset, int length, byte[] data) {
        uSDKLogger.d("RTK onVendorModelData -> %s", StringUtil.binary2Hex(data));
        IVendorModelCallback callback = mMeshVendorModelCallback;
        if (callback != null) {
            // The SDK's arguments are passed on in a different order: appKeyIndex, dstUnicast and
            // netKeyIndex come first, and opCodeSize moves after length. Any change here must keep
            // the receiver's parameter order.
            callback.onVendorData(appKeyIndex, dstUnicast, netKeyIndex,
                    unicast, ttl, opCode,
                    rssi, parameterLength, parameterOffset, length, opCodeSize, data);
        } else {
            uSDKLogger.d("RTK onVendorModelData onVendorModelData == null!");
        }
    }

    @Override
    public void onVendorModelDatatrans(int length) {
        // Only logs the reported length; no callback is told.
        uSDKLogger.d("sendVendorData ret %d", length);
    }

    @Override
    public void receiveProxyConfigurationMessage(int state, int direction, short netId) {
        uSDKLogger.d("RTK receiveProxyConfigurationMessage unicast == %d-%d-%d!",
                state, direction, netId);
        IConfigCallback callback = mConfigCallback;
        if (callback != null) {
            // Only the state value reaches the callback; direction and netId are logged and then
            // dropped.
            callback.onGetProxyUnicast(state);
        } else {
            uSDKLogger.d("RTK receiveProxyConfigurationMessage mConfigCallback == null!");
        }
    }

    @Override
    public void seqNumberNotification(int seq) {
        uSDKLogger.d("RTK seqNumberNotification seqNum = %d", seq);
        ICallback<Integer> callback = mSeqNumCallback;
        if (callback != null) {
            // The sequence callback is not cleared, so it receives every notification. When none
            // is registered, the value is ignored without a log entry.
            callback.onSuccess(seq);
        }
    }

    @Override
    public void meshCfgProxyStatComplete(int dst, byte code, int status) {
        uSDKLogger.d("meshCfgProxyStatComplete ret dst = %d, code = %d, status = %d", dst, code, status);

        // Uses the same queue handling as the relay handler, including the short cast for the
        // lookup.
        LinkedList<CallbackAdapter<?>> adapters = mFeatureCallbackAdapters.get((short) dst);
        if (adapters == null || adapters.isEmpty()) {
            uSDKLogger.w("meshCfgProxyStatComplete adapters is empty or null!");
            return;
        }

        CallbackAdapter adapter;
        synchronized (this) {
            adapter = removeLast(adapters);
        }
        if (adapter == null) {
            uSDKLogger.w("meshCfgProxyStatComplete adapter is null!");
            return;
        }

        // function type 2: get, 1: set
        int type = adapter.getFunctionType();
        if (type == 2) {
            if (code == 0) {
                // A get succeeds with the status narrowed to a byte, so only its low 8 bits are
                // kept: 257 becomes 1.
                adapter.onSuccess((byte) status);
            } else {
                uSDKError error = ErrorConst.ERR_USDK_MESH_FEATURE_SETTING.toError();
                error.setDescription("Get proxy feature fail!");
                error.setFailureReason(String.valueOf(code));
                adapter.onFailure(error);
            }
        } else if (type == 1) {
            if (code == 0) {
                adapter.onSuccess(null);
            } else {
                uSDKError error = ErrorConst.ERR_USDK_MESH_FEATURE_SETTING.toError();
                error.setDescription("Set proxy feature fail!");
                error.setFailureReason(String.valueOf(code));
                adapter.onFailure(error);
            }
        }

        adapter.setTimeout(null);
        if (adapters.isEmpty()) {
            mFeatureCallbackAdapters.remove((short) dst);
        }
    }

    /**
     * Each setter only assigns its field. Setting a one-shot callback again before its event
     * arrives replaces the unanswered registration.
     */
    public void setMeshCallback(IMeshCallback callback) {
        mMeshCallback = callback;
    }

    public void setInviteCallback(ICallback<MeshDeviceNode> inviteCallback) {
        mInviteCallback = inviteCallback;
    }

    public void setSetAppKeyCallback(SimpleCallback setAppKeyCallback) {
        mSetAppKeyCallback = setAppKeyCallback;
    }

    public void setBindAppKeyToModelCallback(SimpleCallback bindAppKeyToModelCallback) {
        mBindAppKeyToModelCallback = bindAppKeyToModelCallback;
    }

    public void setUnBindAppKeyToModelCallback(SimpleCallback unBindAppKeyToModelCallback) {
        mUnBindAppKeyToModelCallback = unBindAppKeyToModelCallback;
    }

    public void setUnsetDeviceCallback(SimpleCallback unsetDeviceCallback) {
        mUnsetDeviceCallback = unsetDeviceCallback;
    }

    public void setConfigCallback(IConfigCallback configCallback) {
        mConfigCallback = configCallback;
    }

    public void setMeshVendorModelCallback(IVendorModelCallback callback) {
        mMeshVendorModelCallback = callback;
    }

    public void setSeqNumCallback(ICallback<Integer> seqNumCallback) {
        mSeqNumCallback = seqNumCallback;
    }

    /**
     * Synchronized to share the lock that meshCfgNodeIdentityStatusComplete holds while it reads
     * and clears this callback.
     */
    public synchronized void setNodeIdentityCallback(SimpleCallback callback) {
        nodeIdentityCallback = callback;
    }
}
