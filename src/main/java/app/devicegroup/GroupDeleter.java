/*
 * Deletes a group device. After precondition checks it starts the BaseTimer with 15 and removes
 * the group from the cloud over HTTP. On success it refreshes the device list, answers the caller
 * and sends a local delete request whose result is not observed. A message-channel path
 * (sendDeleteRequestAsync and handleDeleteResp) handles a response of the same shape and resends
 * on timeout. device, callback and the deleting flag are shared by these steps and timeout(), and
 * each result path that ends the operation cancels the timer.
 */
package app.devicegroup;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.BaseTimer;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.response.CommonResponse;
import com.galdarix.uhome.control.local.json.req.DelGroupReq;
import com.galdarix.uhome.mesh.http.MeshHttpRequestManager;
import com.galdarix.uhome.trace.api.TraceGroupDelHelper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import app.alarm.AbsControlDevice;
import app.binding.CloudControlClient;
import app.binding.CloudControlService;
import app.cloud.ConnectState;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备组删除器
 */
public class GroupDeleter extends BaseTimer {

    public final TraceGroupDelHelper traceHelper;
    /**
     * Set to true only while a message-channel resend is pending after a timeout response;
     * timeout() uses it to choose the error code.
     */
    public final AtomicBoolean deleting = new AtomicBoolean();
    public uSDKDevice device;
    public ICallback<Void> callback;

    public GroupDeleter() {
        traceHelper = new TraceGroupDelHelper(null);
    }

    /**
     * 删除组设备
     *
     * @param target   目标组设备
     * @param callback 操作结果回调
     */
    public void deleteGroup(uSDKDevice target, ICallback<Void> callback) {
        // Traced first, so rejected calls are recorded too. The checks then run in order, the
        // first failing one decides the error, and the caller's callback is used because
        // this.callback is not yet updated.
        traceDeleteDevice(target);
        // 检查SDK是否初始化
        if (!uSDKManager.getSingleInstance().isStarted()) {
            notifyDeleteFailure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        // check delete target
        if (target == null || !target.isGroup()) {
            notifyDeleteFailure(callback, ErrorConst.ERR_USDK_IS_NOT_GROUP_DEVICE.toError());
            return;
        }
        // check if can link to the cloud server
        if (CloudControlService.getInstance().getCloudState() != ConnectState.CONNECTED) {
            notifyDeleteFailure(callback, ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError());
            return;
        }
        // A running timer means an earlier delete is still in progress, so this call is refused
        // with ERR_USDK_DEVICE_IS_BUSY.
        if (isTicking()) {
            notifyDeleteFailure(callback, ErrorConst.ERR_USDK_DEVICE_IS_BUSY.toError());
            return;
        }
        this.device = target;
        this.callback = callback;
        // The timer starts before the HTTP call, so a request that never answers still ends in
        // timeout().
        startTimer(15L);
        traceDeleteCloud();
        deleteFromCloud();
    }

    public void traceDeleteDevice(uSDKDevice target) {
        traceHelper.deleteGroupDeviceSR(target != null ? target.getDeviceId() : "");
    }

    public void traceDeleteFailure(uSDKError result) {
        // Uses the device of the last accepted call. On an early rejection this may be an earlier
        // target, or an empty id if no call has been accepted yet.
        uSDKDeviceInfo group = this.device;
        traceHelper.deleteGroupDeviceSS(result.getCode(), group != null ? group.getDeviceId() : "");
    }

    public void traceDeleteCloud() {
        traceHelper.deleteGroupCloudCS(this.device.getDeviceId());
    }

    public void traceDeleteCloudResult(int errNo) {
        traceHelper.deleteGroupCloudCR(errNo, device.getDeviceId());
    }

    @Override
    public void timeout() {
        // deleting is true only while a message-channel resend after a timeout response is
        // pending, and that case is reported as a cloud error. Otherwise the error is
        // ERR_USDK_TIMEOUT.
        if (deleting.get()) {
            failDelete(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
        } else {
            failDelete(ErrorConst.ERR_USDK_TIMEOUT.toError());
        }
    }

    public void deleteFromCloud() {
        uSDKLogger.d("group delete: from cloud by http <%s>!", device.getDeviceId());
        MeshHttpRequestManager.getInstance().httpDeleteUserGroup(null, device.getDeviceId(), new IResponseCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse response) {
                handleHttpDeleteResp(response);
            }

            @Override
            public void onError(Exception e) {
                // Errors after the timer has fired are dropped because timeout() has already
                // answered. Otherwise the exception message becomes the description of an
                // ERR_INTERNAL error, which is traced and reported, and then the timer is
                // cancelled.
                if (GroupDeleter.this.isTimeout()) {
                    return;
                }
                uSDKError error = ErrorConst.ERR_INTERNAL.toError();
                error.setDescription(e.getMessage());
                traceDeleteCloudResult(error.getCode());
                deleting.set(false);
                failDelete(error);
                cancel();
            }
        });
    }

    public void sendDeleteRequest() {
        AbsControlDevice controlDevice;
        try {
            // If the local device cannot be found, the timer is cancelled and nothing is sent. The
            // caller has already been told the delete succeeded.
            controlDevice = DeviceGroupTask.findLocalDevice(this.device);
        } catch (Exception err) {
            this.cancel();
            return;
        }

        DelGroupReq delReq = new DelGroupReq();
        delReq.setModule(controlDevice.getControlService().getModuleName());
        delReq.setTimeout(5);
        delReq.setNativeSender(SDKBaseNativeService.getInstance());
        delReq.setDevId(this.device.getDeviceId());
        // When the channel contains 4, the group's mesh element address is sent as the group
        // address; otherwise 0 is sent.
        if (DeviceChannel.contains(this.device.getChannel(), 4)) {
            delReq.setGroupAddr(this.device.getBleMeshElementAddr());
        } else {
            delReq.setGroupAddr(0);
        }
        // Sent with a null callback, so the local result is not observed, and the timer is
        // cancelled at once.
        MessageCommunication.newInstance().sendRequest(delReq, 5, null);
        cancel();
    }

    public void sendDeleteRequestAsync() {
        DelGroupReq delReq = new DelGroupReq();
        delReq.setDevId(this.device.getDeviceId());
        // Unlike sendDeleteRequest, this goes through CloudControlClient with module "cloud" and
        // routes the response to handleDeleteResp.
        delReq.setModule("cloud");
        delReq.setTimeout(5);
        delReq.setNativeSender(CloudControlClient.getInstance());
        if (DeviceChannel.contains(this.device.getChannel(), 4)) {
            delReq.setGroupAddr(this.device.getBleMeshElementAddr());
        } else {
            delReq.setGroupAddr(0);
        }

        MessageCommunication.newInstance().sendRequest(delReq, 5, this::handleDeleteResp);
    }

    public void handleHttpDeleteResp(CommonResponse response) {
        // A late HTTP response is only logged. On success the order is: trace, clear deleting,
        // refresh the list, answer the caller, then send the local request, which also cancels the
        // timer.
        if (this.isTimeout()) {
            uSDKLogger.w("group delete: timeout from cloud by http <%s>, result: !",
                    device.getDeviceId(), response);
        } else {
            uSDKLogger.d("group delete: from cloud by http <%s>, result: !",
                    device.getDeviceId(), response);
            if (response.isSuccess()) {
                traceDeleteCloudResult(uSDKError.RET_USDK_OK.getCode());

                deleting.set(false);
                uSDKDeviceManager.getSingleInstance().refreshDeviceList(null);
                completeDelete();
                sendDeleteRequest();
            } else {
                // The HTTP return code and info are mapped to a uSDKError, which is traced and
                // reported, and then the timer is cancelled.
                uSDKError error = ErrorUtil.http2Error(response.getRetCode(), response.getRetInfo());
                traceDeleteCloudResult(error.getCode());

                deleting.set(false);
                failDelete(error);
                cancel();
            }
        }
    }

    public void handleDeleteResp(BasicResp delResp) {

        if (this.isTimeout()) {
            return;
        }

        uSDKError error = ErrorUtil.resp2ErrorNew(delResp);
        // A timeout response keeps the operation open: deleting is set and the request is resent
        // after 500 ms. If the overall timer fires meanwhile, the caller gets
        // ERR_USDK_CLOUD_COMMON_ERROR.
        if (error.sameAs(ErrorConst.ERR_USDK_TIMEOUT)) {
            deleting.set(true);
            uSDKAsyncTask.execute(this::sendDeleteRequestAsync, 500, TimeUnit.MILLISECONDS);
        } else if (uSDKError.RET_USDK_OK.sameAs(error)) {
            traceDeleteCloudResult(delResp.getErrNo());

            deleting.set(false);
            uSDKDeviceManager.getSingleInstance().refreshDeviceList(null);
            completeDelete();
            sendDeleteRequest();
        } else {
            traceDeleteCloudResult(delResp.getErrNo());

            deleting.set(false);
            failDelete(error);
            cancel();
        }
    }

    public void completeDelete() {
        // Traces RET_USDK_OK through traceDeleteFailure, which records any final result, then
        // answers with null because the result type is Void.
        traceDeleteFailure(uSDKError.RET_USDK_OK);
        callback.onSuccess(null);
    }

    public void failDelete(uSDKError error) {
        notifyDeleteFailure(callback, error);
    }

    public void notifyDeleteFailure(ICallback<Void> callback, uSDKError error) {
        // The trace is written before the callback runs.
        traceDeleteFailure(error);
        callback.onFailure(error);
    }
}
