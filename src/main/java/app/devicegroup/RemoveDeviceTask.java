/*
 * Removes one member device from a group, trying a local command first and falling back to the
 * cloud. doExecute looks up the local control device and sends a 5-second command. The response
 * sets useCloud to whether that command failed, and sendRemoveRequest always follows. If the
 * lookup or send throws ApiException, useCloud is set and sendRemoveRequest runs directly.
 * sendRemoveRequest uses HTTP for BLE mesh and PLC-slave channels and a 15-second cloud command
 * for all other channels. The final outcome, RET_USDK_OK included, goes to reportError, and each
 * request and response is recorded on memDelItem, which must be set before execution.
 */
package app.devicegroup;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.response.CommonResponse;
import com.galdarix.uhome.control.local.json.req.RemoveDeviceFromGroupReq;
import com.galdarix.uhome.mesh.http.MeshHttpRequestManager;
import com.galdarix.uhome.trace.api.TraceMemDelItem;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.exception.ApiException;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import app.alarm.AbsControlDevice;
import app.binding.CloudControlClient;
import app.cloud.CloudDevice;
import app.localdevice.LocalDevice;

public class RemoveDeviceTask extends DeviceGroupTask {

    /**
     * This is the control device the request is built from. fillRequest reads it for the device
     * id, the native sender and the gateway flag.
     */
    public AbsControlDevice target;

    /**
     * This is true once the local path has been skipped or has failed. It is sent as the cloud-op
     * flag and as needSendCmd over HTTP, and it changes which error a failed final step reports.
     */
    public boolean useCloud;

    public RemoveDeviceTask(String groupId, int channel, uSDKDevice device, TimeoutAwareCallback listener) {
        super(groupId, channel, device, listener);
    }

    /**
     * The anonymous HTTP callback uses this to reach handleHttpResult on the enclosing task.
     */
    public static void forwardHttpResponse(RemoveDeviceTask task, CommonResponse rsp) {
        task.handleHttpResult(rsp);
    }

    @Override
    public void doExecute() {
        // A task that starts after the timeout reports nothing, and the coordinator would ignore
        // its result anyway.
        if (isTimeout()) {
            uSDKLogger.w("RemoveDeviceParallelTask(%s) execute already timeout!", getDeviceId());
            return;
        }

        try {
            target = findLocalDevice(getDevice());
            sendRemoveCommand();
        }
        catch (ApiException e) {
            // An ApiException from the lookup or the local send switches the task to the cloud
            // path instead of failing it.
            useCloud = true;
            sendRemoveRequest();

            uSDKLogger.w("RemoveDeviceParallelTask(%s) process e %s", getDeviceId(), e);
        }
        catch (IllegalArgumentException e){
            uSDKError err = ErrorConst.ERR_INTERNAL.toError();
            err.setDescription(e.getMessage());
            reportError(err);

            uSDKLogger.w("RemoveDeviceParallelTask(%s) process e %s", getDeviceId(), e);
        }
    }

    public final void sendRemoveRequest(){
        uSDKDevice device = getDevice();
        // A missing device ends the task with an internal error, so the coordinator still counts
        // it as completed.
        if(device == null){
            uSDKError err = ErrorConst.ERR_INTERNAL.toError();
            err.setDescription("device not found!");

            reportError(err);
            return;
        }

        try {
            // Mesh and PLC-slave members are removed over HTTP with the current useCloud value.
            // This also covers a local command that succeeded, where needSendCmd is "false".
            if (DeviceChannel.isBleMesh(getChannel()) || DeviceChannel.isPlcSlave(getChannel())) {
                sendRemoveByHttp(useCloud);
            } else {
                // target is replaced with the CloudDevice found among the member's control
                // devices. When that lookup returns a CloudDevice, fillRequest picks
                // CloudControlClient as the sender.
                target = findDeviceOfClass(device.getControlDevices(), CloudDevice.class);
                String moduleName = "cloud";
                // The cloud command gets 15 seconds, compared with 5 seconds for the local
                // command.
                int timeout = 15;
                RemoveDeviceFromGroupReq req = createRequest(moduleName, timeout);

                MessageCommunication.newInstance().
                        sendRequest(req, timeout, this::handleCommandResult);
            }
        }
        catch (IllegalArgumentException e){
            uSDKError err = ErrorConst.ERR_INTERNAL.toError();
            err.setDescription(e.getMessage());
            reportError(err);
        }
    }

    public final void sendRemoveCommand(){
        // target must already be set here. doExecute assigns it just before this call.
        String moduleName = target.getControlService().getModuleName();
        int timeout = 5;
        RemoveDeviceFromGroupReq req = createRequest(moduleName, timeout);

        MessageCommunication.newInstance().sendRequest(req, timeout, this::onCommandResponse);
    }

    @Override
    public String toString(){
        return super.toString() + "(group devId = " + getGroupId() + ", target devId = " + getDeviceId() + ")";
    }

    /**
     * This must be set before execution, because fillRequest and every response handler call it
     * without a null check.
     */
    public TraceMemDelItem memDelItem;

    public void setMemDelItem(TraceMemDelItem memDelItem) {
        this.memDelItem = memDelItem;
    }

    public final void sendRemoveByHttp(boolean needSendCmd) {
        uSDKLogger.d("sendDeviceRemoveCloudByHttp groupId(%s), subDevice(%s), needSendCmd = %b",
                getGroupId(), getDeviceId(), needSendCmd);
        // needSendCmd is passed as the string "true" or "false". An HTTP transport error becomes
        // an internal error carrying the exception message.
        MeshHttpRequestManager.getInstance().httpRemoveUserGroup(null, getDeviceId(),
                getGroupId(), needSendCmd ? "true" : "false", new IResponseCallback<CommonResponse>() {

                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        forwardHttpResponse(RemoveDeviceTask.this, commonResponse);
                    }

                    @Override
                    public void onError(Exception e) {
                        uSDKError err = ErrorConst.ERR_INTERNAL.toError();
                        err.setDescription(e.getMessage());

                        reportError(err);
                    }
                });
    }

    public final RemoveDeviceFromGroupReq createRequest(String module, int timeout){
        RemoveDeviceFromGroupReq req = new RemoveDeviceFromGroupReq();
        return fillRequest(req, module, timeout);
    }

    public final RemoveDeviceFromGroupReq fillRequest(RemoveDeviceFromGroupReq req, String moduleName, int timeout){
        String groupAddr = getGroupId();
        // The trace entry is written before the request fields are filled, so it records the group
        // id, the cloud flag and the device id actually sent.
        String toRmAddr = resolveDeviceId(target);
        memDelItem.rmDevsFromGroupCS(groupAddr, useCloud, toRmAddr);

        req.setModule(moduleName);
        req.setDevId(toRmAddr);
        req.setCloudOp(useCloud);
        req.setGroupDeviceId(groupAddr);
        req.setTimeout(timeout);
        // Only mesh and PLC-slave channels need the group and element addresses in the request.
        if(DeviceChannel.isBleMesh(getChannel()) || DeviceChannel.isPlcSlave(getChannel())) {
            req.setGroupAddr(getGroupAddress());
            req.setElementAddr(getElementAddress());
        }
        if(target instanceof CloudDevice){
            req.setNativeSender(CloudControlClient.getInstance());
        }
        else{
            req.setNativeSender(SDKBaseNativeService.getInstance());
        }

        // A LocalDevice target marks the request as addressed to the gateway itself.
        if(target instanceof LocalDevice){
            req.setGWSelf(true);
        }

        return req;
    }

    public final void onCommandResponse(BasicResp resp){
        memDelItem.rmDevsFromGroupCR(resp.getErrNo(), getGroupId());
        uSDKError err = ErrorUtil.resp2Error(resp);
        // A failed local command sets useCloud, so sendRemoveRequest tells the next step that the
        // local removal did not happen.
        useCloud = !err.sameAs(ErrorConst.RET_USDK_OK);

        sendRemoveRequest();
    }

    /**
     * Both branches log the result code to the trace before reporting.
     */
    public final void handleHttpResult(CommonResponse rsp) {
        uSDKLogger.d("removeCloudByHttpResult groupId(%s), subDevice(%s)resp = %s",
                getGroupId(), getDeviceId(), rsp);

        if (rsp.isSuccess()) {
            memDelItem.rmDevsFromGroupCR(uSDKError.RET_USDK_OK.getCode(), getGroupId());
        } else {
            uSDKError err = ErrorUtil.http2Error(rsp.getRetCode(), rsp.getRetInfo());
            memDelItem.rmDevsFromGroupCR(err.getCode(), getGroupId());
        }

        if(rsp.isSuccess()){
            reportError(uSDKError.RET_USDK_OK);
        }
        else {
            uSDKError err = ErrorUtil.http2Error(rsp.getRetCode(), rsp.getRetInfo());
            // If the local step had already failed, an HTTP failure is reported as the generic
            // cloud-remove failure rather than the mapped HTTP error. For example, a local error
            // followed by an HTTP error gives ERR_USDK_REMOVE_DEVICE_CLOUD_FAIL.
            if (useCloud) {
                reportError(ErrorConst.ERR_USDK_REMOVE_DEVICE_CLOUD_FAIL.toError());
            } else {
                reportError(err);
            }
        }
    }

    public final void handleCommandResult(BasicResp resp){
        uSDKLogger.d("RemoveDeviceParallelTask(%s) resp = %s", getDeviceId(), resp);
        memDelItem.rmDevsFromGroupCR(resp.getErrNo(), getGroupId());
        // This mapping uses resp2ErrorNew, while onCommandResponse uses resp2Error.
        uSDKError err = ErrorUtil.resp2ErrorNew(resp);
        if(err.sameAs(ErrorConst.RET_USDK_OK)){
            reportError(err);
        }
        else{
            // With useCloud set, any failure of the cloud command is collapsed into
            // ERR_USDK_REMOVE_DEVICE_CLOUD_FAIL. Otherwise the mapped response error is passed
            // through.
            if (useCloud) {
                reportError(ErrorConst.ERR_USDK_REMOVE_DEVICE_CLOUD_FAIL.toError());
            } else {
                reportError(err);
            }
        }
    }
}
