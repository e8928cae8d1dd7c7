/*
 * Creates a cloud group device from a bound, connected device that is not itself a group, and
 * delivers the new group through the caller's callback. createGroup checks preconditions, claims
 * the timed operation, starts its timer and asks the mesh HTTP service for a new group. The
 * returned id is looked up in the device manager. If the id is not yet known, a CreateHandler
 * waits for a matching cloud online or info event, and then resolveDeviceById looks the id up
 * again or hands it to DeviceFinder with this object as callback. The fields device, callback and
 * cloudHandler are shared by these asynchronous steps, and the result handlers check isTimeout so
 * that late results are dropped.
 */
package app.devicegroup;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.control.local.json.req.CreateGroupReq;
import com.galdarix.uhome.control.local.json.resp.CreateGroupResp;
import com.galdarix.uhome.mesh.http.MeshHttpRequestManager;
import com.galdarix.uhome.trace.api.TraceGroupCreateHelper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import com.galdarix.uhome.usdk.base.utils.RetryDo;
import com.galdarix.uhome.control.cloud.handler.CloudEventDispatcher;
import com.galdarix.uhome.control.cloud.handler.NoOpCloudEventListener;
import app.binding.CloudControlClient;
import app.binding.CloudControlService;
import app.cloud.ConnectState;
import app.report.DeviceFinder;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * 组设备创建器
 *
 */
public class GroupCreator extends TimedOperation implements ICallback<uSDKDevice> {

    /**
     * Records the incoming request via createGroupSR, the cloud call via createCloudCS and
     * createCloudCR, and the final outcome via createGroupSS.
     */
    public final TraceGroupCreateHelper traceHelper;

    public GroupCreator() {
        traceHelper = new TraceGroupCreateHelper(null);
    }

    /**
     * Cloud event listener that waits for the new group id to appear in an online or info event
     * and then starts resolution once. It holds the creator only weakly, so registering it with
     * the dispatcher does not by itself keep the creator reachable. An event that arrives after
     * the creator is gone is logged and ignored.
     */
    public static class CreateHandler extends NoOpCloudEventListener {
        // reference to owner of current handler
        public final WeakReference<GroupCreator> ownerRef;
        // target device id
        public String groupId;
        // prevent notify repeat
        public boolean notified;

        public CreateHandler(String groupId, GroupCreator creator) {
            this.groupId = groupId;
            this.ownerRef = new WeakReference<>(creator);
        }

        /* check if notification from cloud is target device */
        public void notifyIfMatch(String deviceId) {
            GroupCreator creator = ownerRef.get();
            if (creator == null) {
                uSDKLogger.w("group create: create handler has been released!");
                return;
            }
            // Events for other devices are ignored. Only the check-and-set of notified is
            // synchronized, so two matching events arriving at the same time still call
            // resolveDeviceById once.
            if (groupId.equals(deviceId)) {
                synchronized (this) {
                    if (!notified) {
                        notified = true;
                        creator.resolveDeviceById(deviceId);
                    }
                }
            }
        }

        @Override
        public void onDeviceOnline(String mac, int port, boolean online, String eventTime) {
            // Both the online and the info events compare the event's mac with groupId as a device
            // id.
            notifyIfMatch(mac);
        }

        @Override
        public void onDeviceInfo(String mac, int port, String devtypestr, int evttype, String evtdata,
                                 int retCode) {
            notifyIfMatch(mac);
        }

        /**
         * Bind events are not used to detect the group.
         */
        @Override
        public void onDeviceBound(String mac, String devToken, String cnKey, String port, String bindTime, String devtype) {
        }
    }

    // cloud event handler waiting for the created group device
    public CreateHandler cloudHandler;
    // the device from which current operation start
    public uSDKDevice device;
    // the callback specified when create group
    public ICallback<uSDKDevice> callback;

    /**
     * 取消组设备创建
     */
    @Override
    public void cancel() {
        // Stops the timed operation, then unregisters the cloud listener and the DeviceFinder
        // wait. releaseCloudHandler reads device, so this expects a creation to have been
        // accepted.
        super.cancel();
        releaseCloudHandler();
    }

    /* create group by cloud */
    public void createCloudGroup() {
        // Records the start of the cloud call with the base device id before the HTTP request is
        // issued.
        traceHelper.createCloudCS(device.getDeviceId());
        createGroupByHttp();
    }

    /**
     * 发送创建组的请求
     */
    public void sendCreateGroupRequest() {
        CreateGroupReq createReq = new CreateGroupReq();
        createReq.setBaseDeviceId(device.getDeviceId());
        // The request and sendRequest both use 15. The response goes to handleCreateResp, which
        // also resends this request when the response reports a timeout.
        createReq.setTimeout(15);
        createReq.setNativeSender(CloudControlClient.getInstance());
        MessageCommunication.newInstance().sendRequest(createReq, 15, this::handleCreateResp);
    }

    public void createGroupByHttp() {
        // On success the server returns the new group's device id, which goes to
        // onDeviceIdResolved. On failure the cloud result is traced with an empty id, and the
        // error is passed to this creator's own onFailure, which applies the timeout check and
        // stops the operation.
        MeshHttpRequestManager.getInstance().httpCreateUserGroup(null, device.getDeviceId(), new ICallback<String>() {
            @Override
            public void onSuccess(String deviceId) {
                onDeviceIdResolved(deviceId);
            }

            @Override
            public void onFailure(uSDKError error) {
                traceHelper.createCloudCR(error.getCode(), "");
                uSDKLogger.d("createInternalByHttp onFailure: %s", error);
                GroupCreator.this.onFailure(error);
            }
        });
    }

    public boolean isRunning() {
        // Alias of isStarted, used by the info-query loop to end once the operation is over.
        return isStarted();
    }

    /**
     * 查询设备信息
     */
    public void queryDeviceInfo() {
        uSDKLogger.d("obtainCloudDeviceInfo<%s>", device.getDeviceId());
        // A null callback is passed, so this method does not observe the query's result.
        CloudControlService.getInstance().getDeviceInfo(device.getDeviceId(), null);
    }

    /* release creator resource */
    public void releaseCloudHandler() {
        // Removes the cloud listener and the remote wait keyed by the base device id, then clears
        // cloudHandler. timeout() reads cloudHandler before calling this, so that order matters
        // there.
        CloudEventDispatcher.getInstance().removeListener(cloudHandler);
        DeviceFinder.getInstance().removeRemoteWait(device.getDeviceId());
        cloudHandler = null;
    }

    /**
     * 反复重试查询设备信息
     */
    public void retryQueryDeviceInfo() {
        uSDKLogger.d("retryObtainCloudDeviceInfo<%s>", device.getDeviceId());
        // Repeats under RetryDo.forever every TimeUnit.SECONDS.toMillis(6) = 6000 ms. Each round
        // sends one query first and only then checks state, ending the loop once the operation has
        // timed out or is no longer running. The loop's lifetime is therefore tied to this
        // operation, not to a retry count.
        new RetryDo.SimpleRetryDo<Void>(RetryDo.forever(), TimeUnit.SECONDS.toMillis(6)) {
            @Override
            public void onceBegin(long leftMs) {
                GroupCreator.this.queryDeviceInfo();
                if (GroupCreator.this.isTimeout()) {
                    this.end();
                    uSDKLogger.d("retryObtainCloudDeviceInfo<%s> return by isTimeout", device.getDeviceId());
                } else if (!GroupCreator.this.isRunning()) {
                    this.end();
                    uSDKLogger.d("retryObtainCloudDeviceInfo<%s> return by !isRunning", device.getDeviceId());
                } else {
                    this.next();
                }
            }

            @Override
            public void finish(CommonResult<Void> result) {
            }
        }.start();
    }


    /* implements from ICallback<uSDKDevice> */

    /**
     * 收到失败的回调就跟着失败
     */
    @Override
    public void onFailure(uSDKError error) {
        // A failure that arrives after the timer has fired is dropped, because timeout() has
        // already answered the callback. Otherwise the failure is reported and the operation
        // stopped.
        if (this.isTimeout()) {
            uSDKLogger.w("group create: find group device has already timeout!");
            return;
        }
        failCreate(error);
        stopOperation();
    }

    /**
     * 超时就失败
     */
    @Override
    public void timeout() {
        // cloudHandler is set only after a group id has been received. A null handler therefore
        // means no id came back, which is reported as a cloud error. With a handler present, the
        // id arrived but the device was not resolved in time, which is reported as
        // ERR_USDK_TIMEOUT.
        if (cloudHandler == null) {
            failCreate(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
        } else {
            failCreate(ErrorConst.ERR_USDK_TIMEOUT.toError());
        }
        releaseCloudHandler();
    }

    /**
     * 收到成功的回调就跟着成功，并重新查询设备信息
     *
     * @param group 成功的组
     */
    @Override
    public void onSuccess(uSDKDevice group) {
        // Same late-result guard as onFailure. The info-query loop is started before the caller is
        // notified and before stopOperation runs.
        if (this.isTimeout()) {
            uSDKLogger.w("group create: find group device has already timeout!");
            return;
        }
        uSDKLogger.d("group create: device<%s> create <%s> success!", device.getDeviceId(), group.getDeviceId());
        retryQueryDeviceInfo();
        onGroupCreated(group);
        stopOperation();
    }

    /**
     * 上报创建请求
     *
     * @param group 发起创建的设备
     */
    public void traceCreateGroupResult(uSDKDevice group) {
        // Every createGroup call is traced, including calls rejected by the checks; a null target
        // is traced with an empty id.
        traceHelper.createGroupSR(group != null ? group.getDeviceId() : "");
    }

    /**
     * 创建组设备
     *
     * @param target   发起创建组操作的目标设备
     * @param timeout  超时时间
     * @param callback 操作结果回调
     */
    public void createGroup(uSDKDevice target, int timeout, ICallback<uSDKDevice> callback) {
        traceCreateGroupResult(target);
        // The checks run in a fixed order and the first failing one decides the error. They use
        // notifyFailure with the caller's callback because this.callback has not been set yet.
        if (!uSDKManager.getSingleInstance().isStarted()) {
            notifyFailure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        if (!target.isBound()) {
            notifyFailure(callback, ErrorConst.ERR_USDK_DEVICE_IS_NOT_BOUND.toError());
            return;
        }
        uSDKDeviceStatusConst stat = target.getRemoteStatus();
        // Only CONNECTED or READY remote status passes; any other status fails with
        // ERR_USDK_DEVICE_NOT_CONNECTED.
        if (stat != uSDKDeviceStatusConst.STATUS_CONNECTED && stat != uSDKDeviceStatusConst.STATUS_READY) {
            notifyFailure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }
        // group create by group not support
        if (target.isGroup()) {
            notifyFailure(callback, ErrorConst.ERR_USDK_GROUP_DEVICE_CAN_NOT_CREATE_GROUP.toError());
            return;
        }
        // check timeout value
        if (timeout > 1300 || timeout < 30) {
            notifyFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        if (CloudControlService.getInstance().getCloudState() != ConnectState.CONNECTED) {
            notifyFailure(callback, ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
            return;
        }
        // isStarted gives the quick busy answer. tryStart below decides between concurrent callers
        // that both pass this check, and the caller that loses gets the same busy error.
        if (isStarted()) {
            notifyFailure(callback, ErrorConst.ERR_USDK_GROUP_IS_OPERATING.toError());
            return;
        }
        // start operation finally
        if (tryStart()) {
            // device and callback are written only after the claim succeeds, so a rejected call
            // never overwrites the state of a running one.
            this.device = target;
            this.callback = callback;
            startTimer(timeout);
            createCloudGroup();
        } else {
            uSDKLogger.w("group create: current object occur parallel invoked!");
            notifyFailure(callback, ErrorConst.ERR_USDK_GROUP_IS_OPERATING.toError());
        }
    }

    /**
     * 处理组设备信息
     *
     * @param deviceId the id of the created group device
     */
    public void onDeviceIdResolved(String deviceId) {
        // Results after the timer has fired are ignored. A group already known to the device
        // manager completes at once. An unknown id instead registers a CreateHandler and refreshes
        // the device list, so a later cloud event for that id continues in resolveDeviceById.
        if (this.isTimeout()) {
            uSDKLogger.w("group create: the result has already timeout");
            return;
        }
        uSDKDevice group = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (group != null && group.isGroup()) {
            onSuccess(group);
            return;
        }
        // An empty id cannot be matched, so nothing is registered and cloudHandler stays null. If
        // the timer then fires, timeout() reports ERR_USDK_CLOUD_COMMON_ERROR.
        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.w("group onCreateResultByHttp deviceId is null");
            return;
        }
        uSDKLogger.w("group onCreateResultByHttp deviceId is %s", deviceId);
        CreateHandler cloudFinder = new CreateHandler(deviceId, this);
        // The listener is registered before the refresh is requested, so events produced by the
        // refresh can reach it.
        CloudEventDispatcher.getInstance().addListener(cloudFinder);
        uSDKDeviceManager.getSingleInstance().refreshDeviceList(null);
        cloudHandler = cloudFinder;
    }

    /**
     * 上报创建结果
     *
     * @param error the error when create group
     */
    public void reportCreateResult(uSDKError error) {
        // Traces only the outcome code, with no group id.
        traceCreateResult(error, null);
    }

    /* cloud group response handler */
    public void handleCreateResp(BasicResp basicResp) {
        // Handles the message-channel response. Success follows the same steps as
        // onDeviceIdResolved. A timeout error resends the request after 100 ms without touching
        // the timer. Any other error traces the cloud result, fails the creation and stops the
        // operation.
        if (this.isTimeout()) {
            uSDKLogger.w("group create: the result has already timeout");
            return;
        }
        uSDKError error = ErrorUtil.resp2ErrorNew(basicResp);
        if (uSDKError.RET_USDK_OK.sameAs(error)) {
            CreateGroupResp resp = (CreateGroupResp) basicResp;
            traceHelper.createCloudCR(basicResp.getErrNo(), resp.getDevId());
            // An OK response without devId is only logged. cloudHandler stays null, so the
            // operation ends through timeout() with a cloud error.
            if (TextUtils.isEmpty(resp.getDevId())) {
                uSDKLogger.w("group create: the result hasn't deviceId, resp: %s", resp);
                return;
            }
            uSDKDevice group = uSDKDeviceManager.getSingleInstance().getDevice(resp.getDevId());
            if (group != null && group.isGroup()) {
                this.onSuccess(group);
                return;
            }

            if (TextUtils.isEmpty(resp.getDevId())) {
                uSDKLogger.w("group create: deviceId is null!");
            }

            uSDKLogger.w("group create: deviceId is %s", resp.getDevId());
            CreateHandler cloudFinder = new CreateHandler(resp.getDevId(), this);
            CloudEventDispatcher.getInstance().addListener(cloudFinder);
            uSDKDeviceManager.getSingleInstance().refreshDeviceList(null);
            cloudHandler = cloudFinder;
        } else if (error.sameAs(ErrorConst.ERR_USDK_TIMEOUT)) {
            // 请求超时时重新发送
            uSDKAsyncTask.execute(this::sendCreateGroupRequest, 100, TimeUnit.MILLISECONDS);
        } else {
            traceHelper.createCloudCR(basicResp.getErrNo(), "");
            failCreate(error);
            stopOperation();
        }
    }

    /**
     * 通过设备ID找到组设备，或者使用设备发现解析组设备
     *
     * @param deviceId the id of found group device
     */
    public void resolveDeviceById(String deviceId) {
        // The group is looked up again. If the manager still does not know it, DeviceFinder
        // searches the remote network for the time left on this operation's timer, in
        // milliseconds, and reports back through this object's onSuccess or onFailure.
        if (this.isTimeout()) {
            uSDKLogger.w("group create: found group has already timeout!");
            return;
        }

        // This local device shadows the field and holds the group, not the base device.
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device != null) {
            onSuccess(device);
        } else {
            uSDKLogger.d("group create: group device not found use NewDeviceFind case!");
            DeviceFinder.getInstance().findDeviceWithRetry(deviceId,
                    getRemainTime(TimeUnit.MILLISECONDS),
                    uSDKDeviceNetTypeConst.NET_REMOTE, this);
        }
    }

    /**
     * 组设备创建完成后的回调
     *
     * @param group 成功的组
     */
    public void onGroupCreated(uSDKDevice group) {
        // Traces success with the group id and notifies the caller. It then asynchronously reports
        // the group with its mesh element address turned into a string, so 49153 becomes "49153";
        // the report's result is not observed.
        traceCreateResult(uSDKError.RET_USDK_OK, group.getDeviceId());
        callback.onSuccess(group);
        uSDKAsyncTask.execute(() -> {
            String address = group.getBleMeshElementAddr() + "";
            MeshHttpRequestManager.getInstance().httpDelayReportUserGroup(null, group.getDeviceId(), address, null);
        }, 1);
    }

    /**
     * 组设备创建失败后的回调
     *
     * @param error 发生的错误
     */
    public void failCreate(uSDKError error) {
        // Uses the callback stored by createGroup, so it only applies after a call has been
        // accepted.
        notifyFailure(callback, error);
    }

    /**
     * 通知组设备创建失败
     *
     * @param error 跟创建结果一起上传的错误
     */
    public void notifyFailure(ICallback<uSDKDevice> callback, uSDKError error) {
        // The error is traced before the callback runs, so the trace is recorded even if the
        // callback throws.
        reportCreateResult(error);
        callback.onFailure(error);
    }

    /**
     * 上传跟创建有关的一些逻辑错误
     *
     * @param result  上传错误或成功状态
     * @param groupId 跟创建过程有关的组设备ID，可能为空
     */
    public void traceCreateResult(uSDKError result, String groupId) {
        // Records the final outcome; groupId is null when the outcome is reported through
        // reportCreateResult.
        traceHelper.createGroupSS(result.getCode(), groupId);
    }
}
