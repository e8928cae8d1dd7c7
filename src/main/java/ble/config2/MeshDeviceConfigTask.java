/*
 * Drives one BLE mesh device through configuration under a single overall timer. It fetches the
 * device's OOB data over HTTP, provisions the device with that OOB, adds the network's app key,
 * then binds that key to a vendor model. Each step starts from the callback of the one before, and
 * the stage field records which step is under way so timeout() can report the matching error.
 * Callbacks and retries check isTimeout() and stop when it is true. The task ends through fail()
 * or through the success branch of onBindResult, and both call cancel().
 */
package ble.config2;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.BaseTimer;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.BleMeshDeviceInfoReq;
import com.galdarix.uhome.config.json.resp.BleMeshDeviceInfoResp;
import com.galdarix.uhome.mesh.api.ConfigClientModel;
import com.galdarix.uhome.mesh.api.model.MeshAppKey;
import com.galdarix.uhome.mesh.api.model.MeshDeviceNode;
import com.galdarix.uhome.mesh.api.model.MeshNetKey;
import com.galdarix.uhome.mesh.http.DeviceOOBInfo;
import com.galdarix.uhome.mesh.http.MeshHttpRequestManager;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

import app.mesh.MeshConfigVo;
import app.mesh.MeshNetInfoVo;
import app.mesh.callback.MeshConfigResult;
import app.mesh.callback.StringProcessCallback;

import java.util.concurrent.TimeUnit;

import static com.galdarix.library.common.util.StringUtil.binary2Hex;
import static com.galdarix.uhome.mesh.util.KeyTools.getVendorModelId;
import static com.galdarix.uhome.usdk.base.api.ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS;
import static com.galdarix.uhome.usdk.base.api.ErrorConst.ERR_USDK_INVALID_PARAM;
import static com.galdarix.uhome.usdk.base.api.ErrorConst.ERR_USDK_MESH_DEVICE_CONFIGURATION_FAIL;
import static com.galdarix.uhome.usdk.base.api.ErrorConst.ERR_USDK_MESH_DEVICE_INFO_REQUEST_FAIL;
import static com.galdarix.uhome.usdk.base.api.ErrorConst.ERR_USDK_MESH_DEVICE_PROVISION_FAIL;
import static com.galdarix.uhome.usdk.base.api.ErrorConst.ERR_USDK_TIMEOUT;
import static com.galdarix.uhome.usdk.base.api.ErrorConst.RET_USDK_OK;
import static com.galdarix.uhome.usdk.base.utils.ErrorUtil.resp2Error;

public class MeshDeviceConfigTask extends BaseTimer
{

    /**
     * requestDeviceInfo compares this with callback.getKey() and waits until the key equals it.
     */
    public static final  String             STATE_CONNECTED     = "CONNECTED";
    /**
     * STAGE values choose the error that timeout() reports. STEP values are what
     * callback.onProcess receives: 1 once per start and 2 when provisioning begins.
     */
    public static final  int                STAGE_NONE          = 0;   //阶段
    public static final  int                STAGE_INFO          = 1;
    public static final  int                STAGE_PROVISION     = 2;
    public static final  int                STAGE_CONFIG        = 3;
    public static final  int                STEP_INFO           = 1;   //步骤
    public static final  int                STEP_PROVISION      = 2;
    /**
     * getVendorModelId combines this with MODEL_ID into the model id that bindAppKey binds the app
     * key to.
     */
    public static final  int                VENDOR_ID           = 2345;
    public static final  int                MODEL_ID            = 1;
    /**
     * Runs once when the class loads, so the BleMesh protocol is registered before any instance
     * builds a BleMeshDeviceInfoReq.
     */
    static
    {
        ConfigProtocol.registerBleMesh();
    }

    /**
     * Shared ConfigClientModel singleton that carries out the invite, setAppKey, delAppKey and
     * bind calls.
     */
    public final ConfigClientModel          client          = ConfigClientModel.getInstance();
    public       StringProcessCallback<Integer, MeshConfigResult>    callback;
    public       INativeSender              sender;
    /**
     * Only the HTTP path sets this, and onBindResult copies it into the success result as it is.
     */
    public       DeviceOOBInfo              oobInfo;
    /**
     * Set to INFO by the fetch or request step, to PROVISION by provisionFromBase64 and to CONFIG
     * by setAppKey. start never resets it, but fetchOobFromHttp sets it again at once.
     */
    public       int                        stage;
    /**
     * Filled when inviteByOOB succeeds. The setAppKey retries, removeAppKey, bindAppKey and
     * onBindResult all read it.
     */
    public       MeshDeviceNode             device;
    public       MeshConfigVo               provisionInfo;

    public final void failWithError (ErrorConst ec)
    {
        fail(ec.toError());
    }

    /**
     * Common exit for every failure path: notifies the callback, then calls cancel() from
     * BaseTimer.
     */
    public final void fail (uSDKError error)
    {
        callback.onFailure(error);
        cancel();
    }

    public final String buildLogPrefix ()
    {
        // With no config stored yet, the brackets are left empty, giving "Mesh config<>: ".
        return "Mesh config<" + (provisionInfo != null ? provisionInfo.getBleDevId() : "") + ">: ";
    }

    public void start (MeshConfigVo configVo, TraceNode traceNode, INativeSender nativeSender, int timeout, StringProcessCallback<Integer, MeshConfigResult> callback)
    {
        // A second start while the timer is ticking gets the in-progress error on its own callback
        // and leaves the running task's fields alone.
        if (isTicking())
        {
            callback.onFailure(ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.toError());
            return;
        }

        this.provisionInfo = configVo;
        this.callback = callback;
        this.sender = nativeSender;
        // The timer starts before the fetch, so the whole flow, HTTP retries included, shares one
        // timeout budget.
        startTimer(timeout);
        fetchOobFromHttp(traceNode);

        // Only start reports STEP_INFO, so later OOB fetch retries do not report it again.
        callback.onProcess(STEP_INFO);
    }


    @Override
    public void timeout ()
    {
        // Maps the stage in place at expiry to an error. For example, expiry while setAppKey or
        // bind is pending (stage 3) gives ERR_USDK_MESH_DEVICE_CONFIGURATION_FAIL, and stage 0
        // gives plain ERR_USDK_TIMEOUT.
        if (stage == STAGE_INFO)
        {
            failWithError(ERR_USDK_MESH_DEVICE_INFO_REQUEST_FAIL);
        }
        else if (stage == STAGE_PROVISION)
        {
            failWithError(ERR_USDK_MESH_DEVICE_PROVISION_FAIL);
        }
        else if (stage == STAGE_CONFIG)
        {
            failWithError(ERR_USDK_MESH_DEVICE_CONFIGURATION_FAIL);
        }
        else
        {
            failWithError(ERR_USDK_TIMEOUT);
        }
    }


    /**
     * Gets the OOB through a native BleMeshDeviceInfoReq instead of HTTP. start does not call it;
     * it runs only from itself and onDeviceInfoResponse.
     */
    @Deprecated
    public final void requestDeviceInfo (final TraceNode traceNode)
    {
        stage = STAGE_INFO;
        if (isTimeout())
        {
            return;
        }
        final MeshConfigVo configVo = provisionInfo;
        // Until the callback key equals CONNECTED, this reschedules itself with a delay argument
        // of 1 and sends nothing. Only isTimeout() ends this polling.
        if (!StringUtil.equals(STATE_CONNECTED, callback.getKey()))
        {
            uSDKAsyncTask.execute(() -> requestDeviceInfo(traceNode), 1);
            return;
        }
        // The request carries a timeout of 3, one element, and the net id as a decimal string.
        BleMeshDeviceInfoReq req = new BleMeshDeviceInfoReq();
        req.setNativeSender(sender);
        req.setTimeout(3);
        req.setElementNum(1);
        req.setUuid(configVo.getUuid());
        req.setNetID(String.valueOf(configVo.getNetInfo().getNetId()));
        req.setTraceId(traceNode != null ? traceNode.getTraceId() : "");
        req.setLongProductCode(configVo.getLongProductCode());
        req.setUplusID(configVo.getTypeId());
        // The response is handled by onDeviceInfoResponse with the same trace node, so a resent
        // request keeps the trace id.
        MessageCommunication.newInstance().sendRequest(req, 3, resp -> onDeviceInfoResponse(resp, traceNode)
        );
    }

    public final void onDeviceInfoResponse (BasicResp basicResp, TraceNode traceNode)
    {
        if (isTimeout())
        {
            uSDKLogger.w(buildLogPrefix() + "ble_mesh_device_info_resp but already timeout!");
            return;
        }
        BleMeshDeviceInfoResp resp = (BleMeshDeviceInfoResp) basicResp;
        if (resp.getErrNo() == ERR_USDK_TIMEOUT.getErrorId())
        {
			// 一直重来？
            uSDKAsyncTask.execute(() -> requestDeviceInfo(traceNode));
        }
        else if (resp.getErrNo() == RET_USDK_OK.getErrorId())
        {
            // On success the response supplies the Base64 OOB and the element address, which start
            // provisioning the same way the HTTP path does.
            onOobReceived(resp.getOob(), resp.getElementAddr());
        }
        else
        {
            fail(resp2Error(basicResp));
        }
    }

    /**
     * The HTTP and native paths meet here: it reports STEP_PROVISION (2), then starts
     * provisioning.
     */
    public final void onOobReceived (String oob, int elementAddr)
    {
        callback.onProcess(STEP_PROVISION);
        provisionFromBase64(oob, elementAddr);
    }

    public final void provisionFromBase64 (String base64OOB, int elementAddr)
    {
        // The stage moves to PROVISION before inviteByOob checks the timer, so expiry from here on
        // reports ERR_USDK_MESH_DEVICE_PROVISION_FAIL.
        stage = STAGE_PROVISION;
        inviteByOob(Base64.decode(base64OOB, Base64.NO_WRAP), elementAddr);
    }

    public final void inviteByOob (final byte[] oob, final int elementAddr)
    {
        if (isTimeout())
        {
            return;
        }
        uSDKLogger.d(buildLogPrefix() + "inviteByOOB start with elementAddr:%d", elementAddr);
        // Passes the BLE device id from the config, a fixed 0, the decoded OOB bytes and the
        // element address.
        client.inviteByOOB(provisionInfo.getBleDevId(), 0, oob, elementAddr, new ICallback<MeshDeviceNode>()
        {
            @Override
            public void onSuccess (MeshDeviceNode device)
            {
                uSDKLogger.d(getLogPrefix(MeshDeviceConfigTask.this) + "inviteByOOB success %s", device);
                if (isTimeout())
                {
                    uSDKLogger.w(getLogPrefix(MeshDeviceConfigTask.this) + "inviteByOOB success but already timeout!");
                    return;
                }
                // The device is stored before setAppKey because the app-key retries and the bind
                // read this.device, not the callback argument.
                assignDevice(MeshDeviceConfigTask.this, device);
                doSetAppKey(MeshDeviceConfigTask.this, device);
            }

            @Override
            public void onFailure (uSDKError error)
            {
                uSDKLogger.d(getLogPrefix(MeshDeviceConfigTask.this) + "inviteByOOB error %s", error);
                if (isTimeout())
                {
                    uSDKLogger.w(getLogPrefix(MeshDeviceConfigTask.this) + "inviteByOOB failure but already timeout!");
                    return;
                }
                // Error codes in INVITE_OOB_ERRORS_NO_RETRY end the task. Any other error reruns
                // the invite on an async task with the same bytes and address, with no count,
                // until the timer expires.
                if (ConfigClientModel.INVITE_OOB_ERRORS_NO_RETRY.contains(error.getCode()))
                {
                    failWith(MeshDeviceConfigTask.this, error);
                    return;
                }
                uSDKAsyncTask.execute(() -> inviteByOobStatic(MeshDeviceConfigTask.this, oob, elementAddr));
            }
        });
    }


    /**
     * Static forwarders used from the anonymous callbacks. Each one only calls the matching
     * instance method, or sets the matching field, on the task it is given.
     */
    public static String getLogPrefix(MeshDeviceConfigTask that)
    {
        return that.buildLogPrefix();
    }

    public static void doSetAppKey(MeshDeviceConfigTask that, MeshDeviceNode device)
    {
        that.setAppKey(device);
    }

    public static MeshDeviceNode assignDevice(MeshDeviceConfigTask that, MeshDeviceNode device)
    {
        that.device = device;
        return device;
    }

    public static void failWith(MeshDeviceConfigTask that, uSDKError error)
    {
        that.fail(error);
    }

    public static void inviteByOobStatic(MeshDeviceConfigTask that, byte[] oob, int elementAddr)
    {
        that.inviteByOob(oob, elementAddr);
    }

    public final void setAppKey (final MeshDeviceNode device)
    {
        // The stage changes to CONFIG before the keys are checked, so a timeout during setAppKey
        // or bind reports the configuration error.
        stage = STAGE_CONFIG;
        final MeshNetInfoVo net = provisionInfo.getNetInfo();
        final MeshNetKey netKey = net.getNetKey();
        final MeshAppKey appKey = net.getAppKey();

        // A missing key fails the task at once with ERR_USDK_INVALID_PARAM instead of retrying,
        // because a retry would read the same net info.
        if (netKey == null)
        {
            uSDKLogger.w(buildLogPrefix() + "setAppKey netKey is null!");
            failWithError(ERR_USDK_INVALID_PARAM);
            return;
        }
        if (appKey == null)
        {
            uSDKLogger.w(buildLogPrefix() + "setAppKey appKey is null!");
            failWithError(ERR_USDK_INVALID_PARAM);
            return;
        }
        if (isTimeout())
        {
            uSDKLogger.w(buildLogPrefix() + "setAppKey but already timeout!");
            return;
        }
        // Sends the node's unicast address and the two key indices; the result comes back in
        // onSetAppKeyResult.
        client.setAppKey(device.getUnicast(), netKey.getIndex(), appKey.getIndex(), this::onSetAppKeyResult);
    }

    public static DeviceOOBInfo setOobInfo(MeshDeviceConfigTask that, DeviceOOBInfo deviceOOBInfo)
    {
        that.oobInfo = deviceOOBInfo;
        return deviceOOBInfo;
    }

    public static void handleOob(MeshDeviceConfigTask that, String oob, int addr)
    {
        that.onOobReceived(oob, addr);
    }

    public static void requestOobInfo(MeshDeviceConfigTask that, TraceNode trace)
    {
        that.fetchOobFromHttp(trace);
    }

    public final void fetchOobFromHttp(final TraceNode traceNode)
    {
        // Every attempt, first or retry, sets the stage back to INFO and returns without a request
        // once the timer has expired.
        stage = STAGE_INFO;
        if (isTimeout())
        {
            return;
        }
        final MeshConfigVo config = provisionInfo;

        // Sends the config's uuid, long product code, mesh name, type id and family id; the first
        // argument is null.
        MeshHttpRequestManager.getInstance().httpObtainMeshDeviceInfo(
                null,
                config.getUuid(),
                config.getLongProductCode(),
                config.getMeshName(),
                config.getTypeId(),
                config.getFamilyId(),
                new ICallback<DeviceOOBInfo>()
                {

                    @Override
                    public void onSuccess(DeviceOOBInfo in)
                    {
                        // A null body counts as a failure and takes the same delayed retry as
                        // onFailure.
                        if(in == null){
                            uSDKLogger.d( getLogPrefix(MeshDeviceConfigTask.this) + "https error so try Retry");
                            retry();
                            return;
                        }
                        uSDKLogger.d(getLogPrefix(MeshDeviceConfigTask.this) + "obb get success:" + in);
                        // oobInfo is stored before provisioning starts, so onBindResult can return
                        // it.
                        MeshDeviceConfigTask.setOobInfo(MeshDeviceConfigTask.this, in);
                        MeshDeviceConfigTask.handleOob(MeshDeviceConfigTask.this, in.getOob(), in.getAddr());
                    }

                    public final void retry()
                    {
                        if(isTimeout()){
                            return;
                        }
                        // Retries are spaced 500 ms apart, so a 30 s timeout allows at most about
                        // 60 attempts, and fewer when each request itself takes time.
                        uSDKAsyncTask.execute(() -> MeshDeviceConfigTask.requestOobInfo(MeshDeviceConfigTask.this, traceNode), 500, TimeUnit.MILLISECONDS);
                    }

                    @Override
                    public void onFailure(uSDKError uSDKError)
                    {
                        uSDKLogger.d( getLogPrefix(MeshDeviceConfigTask.this) + "https error so try Retry");
                        retry();
                    }
                });
    }


    public final void onSetAppKeyResult (uSDKError error)
    {
        uSDKLogger.d(buildLogPrefix() + "setAppKey result error: %s!", error);
        if (isTimeout())
        {
            uSDKLogger.w(buildLogPrefix() + "setAppKey result but already timeout!");
            return;
        }
        // OK moves on to binding. Code 6 deletes the app key and tries setAppKey again after 100
        // ms. Any other error reruns setAppKey on an async task at once. No retry is counted, so
        // only the timer ends the loop.
        if (error.sameAs(RET_USDK_OK))
        {
            bindAppKey();
        }
        else if (error.getCode() == 6)
        {
            removeAppKey();
            uSDKAsyncTask.execute(() -> setAppKey(device), 100, TimeUnit.MILLISECONDS);
        }
        else
        {
            uSDKAsyncTask.execute(() -> setAppKey(device));
        }
    }

    public final void removeAppKey ()
    {
        // Uses the stored device and the same key indices as setAppKey. The delete call takes no
        // callback, so the 100 ms retry after it does not wait for it to finish.
        MeshDeviceNode device = this.device;
        MeshNetInfoVo net = provisionInfo.getNetInfo();
        MeshNetKey netKey = net.getNetKey();
        MeshAppKey appKey = net.getAppKey();
        client.delAppKey(device.getUnicast(), netKey.getIndex(), appKey.getIndex());
    }

    public final void bindAppKey ()
    {

        // Binds the app key index from the net info to the model id built from VENDOR_ID 2345 and
        // MODEL_ID 1, with the result going to onBindResult.
        client.bindAppKeyToModel(
                device.getUnicast(),
                0,
                getVendorModelId(VENDOR_ID, MODEL_ID),
                provisionInfo.getNetInfo().getAppKey().getIndex(),
                this::onBindResult);
    }

    public final void onBindResult (uSDKError error)
    {
        uSDKLogger.d(buildLogPrefix() + "onBindAppKeyToModel result error: %s!", error);
        if (isTimeout())
        {
            uSDKLogger.w(buildLogPrefix() + "onBindAppKeyToModel result but already total timeout!");
            return;
        }
        // On success the node's mesh key bytes are turned into hex and returned with the stored
        // OOB info, then cancel() ends the task. Any bind error fails the task without a retry.
        if (error.sameAs(RET_USDK_OK))
        {
            MeshConfigResult result = new MeshConfigResult();
            result.setMeshKey(binary2Hex(device.getMeshKey()));
            result.setOob(oobInfo);
            callback.onSuccess(result);
            cancel();
        }
        else
        {
            fail(error);
        }
    }

}
