/*
 * Adds one member device to a group, trying a local request first and then registering the
 * membership with the cloud over HTTP. doExecute picks a connected local control device. On BLE
 * mesh or PLC channels, or when no local device is usable, it skips the local request and goes
 * straight to HTTP with cloudOp set; otherwise the local reply in onCloudResult decides cloudOp.
 * The HTTP result decides the member's outcome, and failures rerun the whole flow after a delay up
 * to MAX_RETRIES. A final failure after a local add sends a removal, and outcomes, success
 * included, reach the owning operation through reportError.
 */
package app.devicegroup;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.response.CommonResponse;
import com.galdarix.uhome.control.local.json.req.AddDeviceToGroupReq;
import com.galdarix.uhome.control.local.json.req.RemoveDeviceFromGroupReq;
import com.galdarix.uhome.mesh.http.MeshHttpRequestManager;
import com.galdarix.uhome.trace.api.TraceMemAddItem;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.exception.ApiException;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.alarm.AbsControlDevice;
import app.binding.CloudControlClient;
import app.cloud.CloudDevice;
import app.localdevice.LocalDevice;

public class AddDeviceToGroupTask extends DeviceGroupTask {

    /**
     * Used both as the timeout field inside the local request and as the wait passed to
     * sendRequest.
     */
    public static final int ADD_TIMEOUT = 3;
    public static final int MAX_TIMEOUT = 8;
    /**
     * Delay in milliseconds before doExecute is rerun after a failed attempt.
     */
    public static final int RETRY_DELAY_MS = 500;
    /**
     * attemptCount is compared after incrementing, so the task makes at most three attempts:
     * failures move the count from 1 to 2 and from 2 to 3 with a retry each, and the third failure
     * moves it to 4 and reports the error.
     */
    public static final int MAX_RETRIES = 3;

    /**
     * Starts at 1 for the first attempt; trace entries are written only while it is still 1, so
     * retries are not traced again.
     */
    public final AtomicInteger attemptCount = new AtomicInteger(1);

    /**
     * Must be set before the task runs, because buildAddRequest and the result handlers
     * dereference it on the first attempt.
     */
    public TraceMemAddItem traceItem;

    /**
     * The control device the current attempt goes through; replaced by the member's CloudDevice
     * once the flow falls back to HTTP.
     */
    public AbsControlDevice targetDevice;
    /**
     * True when the cloud has to send the group command itself because the local request was
     * skipped or failed; passed to HTTP as needSendCmd and reset to false before each retry.
     */
    public boolean cloudOp;

    public AddDeviceToGroupTask(String groupId, int channel,
                                uSDKDevice device, TimeoutAwareCallback listener) {
        super(groupId, channel, device, listener);
    }

    @Override
    public void doExecute() {
        // A retry scheduled by retryAfterDelay ends here once the owning operation has timed out,
        // without reporting anything.
        if (isTimeout()) {
            uSDKLogger.w("AddDeviceParallelTask(%s) execute already timeout!", getDeviceId());
            return;
        }

        try {
            targetDevice = findLocalDevice(getDevice());
            sendAddRequest();

        } catch (ApiException e) {
            // findLocalDevice found no usable local control device, so the cloud must send the
            // command and the HTTP path runs directly.
            cloudOp = true;
            handleLocalFailure();
            uSDKLogger.w("AddDeviceParallelTask(%s) process e %s", getDeviceId(), e);

        } catch (IllegalArgumentException e) {
            // 内部异常，直接返回。
            uSDKError error = ErrorConst.ERR_INTERNAL.toError();
            // An IllegalArgumentException ends the attempt as an internal error, with no cloud
            // fallback and no retry.
            error.setDescription(e.getMessage());
            reportError(error);

            uSDKLogger.w("AddDeviceParallelTask(%s) process e %s", getDeviceId(), e);
        }
    }

    public final void sendAddRequest() {
        uSDKLogger.d("sendDeviceToGroupProtocol base chanel: %d", getChannel());
        // Mesh and PLC-slave members never get a local request here; they go to HTTP with cloudOp
        // set.
        if (DeviceChannel.isBleMesh(getChannel()) || DeviceChannel.isPlcSlave(getChannel())) {
            cloudOp = true;
            handleLocalFailure();
        } else {
            AddDeviceToGroupReq req = createAddRequest(targetDevice.getControlService().getModuleName(), ADD_TIMEOUT);
            // Asynchronous: the reply arrives in onCloudResult, which then continues with HTTP
            // whatever the local result was.
            MessageCommunication.newInstance().sendRequest(req, ADD_TIMEOUT, this::onCloudResult);
        }
    }

    /**
     * Reverses a local membership after the add has finally failed; sent with a timeout of 5 and
     * no callback, and an ApiException from the device lookup just skips it.
     */
    public final void removeFromGroup() {
        try {
            targetDevice = findLocalDevice(getDevice());
            RemoveDeviceFromGroupReq req = new RemoveDeviceFromGroupReq();
            // The builder called next sets the device id again from targetDevice, so for a gateway
            // device the chosen sub-device's id is what gets sent.
            req.setDevId(getDeviceId());
            // 统一设置参数
            buildAddRequest(req, targetDevice.getControlService().getModuleName(), 5);
            MessageCommunication.newInstance().sendRequest(req, 5, null);
        } catch (ApiException ignored) {
            /*ignored*/
        }
    }

    public void setTraceItem(TraceMemAddItem traceItem) {
        this.traceItem = traceItem;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "%s(group address = %d, mesh address = %s, devId = %s)",
                super.toString(), getGroupAddress(), getElementAddress(), getDeviceId());
    }

    public final void handleLocalFailure() {
        // Exact class comparison: any other control device type, or none, is swapped for the
        // member's CloudDevice, which is null if the member has none.
        if (targetDevice == null || targetDevice.getClass() != CloudDevice.class) {
            targetDevice = findDeviceOfClass(getDevice().getControlDevices(), CloudDevice.class);
        }

        try {
            // Example: after a successful local add cloudOp is false and HTTP is called with
            // needSendCmd "false"; after a skipped or failed local add it is "true".
            addToGroupByHttp(cloudOp);
        } catch (IllegalArgumentException e) {
            // 内部异常，直接返回。
            uSDKError error = ErrorConst.ERR_INTERNAL.toError();
            error.setDescription(e.getMessage());
            reportError(error);
        }
    }

    public final AddDeviceToGroupReq createAddRequest(String module, int timeout) {
        AddDeviceToGroupReq req = new AddDeviceToGroupReq();
        return buildAddRequest(req, module, timeout);
    }

    /**
     * Fills the shared fields of a local request from this task's state; targetDevice must already
     * be chosen because it decides the device id, the sender and the gateway flag.
     */
    public final AddDeviceToGroupReq buildAddRequest(AddDeviceToGroupReq req, String module, int timeout) {
        final String groupId = getGroupId();
        // For a LocalGatewayDevice this is a ready sub-device's id, otherwise the device's own id;
        // empty when targetDevice is null.
        final String devId = resolveDeviceId(targetDevice);
        if (attemptCount.get() == 1) {
            traceItem.addDevicesCloudCS(groupId, this.cloudOp, devId);
        }

        req.setModule(module); // 重要。需赋值
        req.setDevId(devId);
        req.setCloudOp(this.cloudOp);
        req.setGroupDeviceId(groupId);
        req.setTimeout(timeout);

        // Group and element addresses are filled in only for mesh and PLC-slave channels.
        if (DeviceChannel.isBleMesh(getChannel()) || DeviceChannel.isPlcSlave(getChannel())) {
            req.setGroupAddr(getGroupAddress());
            req.setElementAddr(getElementAddress());
        }

        // Requests for a CloudDevice go out through the cloud client, all others through the
        // native service.
        if (targetDevice instanceof CloudDevice) {
            req.setNativeSender(CloudControlClient.getInstance());
        } else {
            req.setNativeSender(SDKBaseNativeService.getInstance());
        }

        // instanceof here also matches subclasses of LocalDevice, unlike the exact class checks
        // used for device lookup.
        if ((targetDevice instanceof LocalDevice)) {
            req.setGWSelf(true);
        }
        return req;
    }

    /** The removal request carries the same fields as the add request. */
    public final RemoveDeviceFromGroupReq buildAddRequest(RemoveDeviceFromGroupReq req, String module, int timeout) {
        // A throwaway add request keeps both request types filled by one set of rules; it also
        // runs the first-attempt trace check, which stays silent when removal follows exhausted
        // retries.
        AddDeviceToGroupReq add = buildAddRequest(new AddDeviceToGroupReq(), module, timeout);
        req.setModule(add.getModule());
        req.setDevId(add.getDevId());
        req.setCloudOp(add.isCloudOp());
        req.setGroupDeviceId(add.getGroupDeviceId());
        req.setTimeout(add.getTimeout());
        req.setGroupAddr(add.getGroupAddr());
        req.setElementAddr(add.getElementAddr());
        req.setGWSelf(add.isGWSelf());
        req.setNativeSender(add.getNativeSender());
        return req;
    }

    /**
     * Reply to the local add request; a non-OK result sets cloudOp so the HTTP call asks the cloud
     * to send the command, and HTTP runs either way.
     */
    public final void onCloudResult(BasicResp resp) {
        if (attemptCount.get() == 1) {
            traceItem.addDevicesCloudCR(resp.getErrNo(), getGroupId());
        }
        cloudOp = !ErrorUtil.resp2Error(resp).sameAs(ErrorConst.RET_USDK_OK);
        handleLocalFailure();
    }

    public final void addToGroupByHttp(boolean needSendCmd) {
        uSDKLogger.d("addDeviceToGroupByHttp groupId(%s), subDevice(%s), needSendCmd = %b",
                getGroupId(), getDeviceId(), needSendCmd);
        MeshHttpRequestManager.getInstance().httpAddUserGroup(
                null,
                getDeviceId(),
                getGroupId(),
                needSendCmd ? "true" : "false",
                new IResponseCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        onHttpResult(commonResponse);
                    }

                    @Override
                    public void onError(Exception e) {
                        // An exception from the HTTP call is reported as an internal error at
                        // once, without the retry that a failed response gets.
                        uSDKError error = ErrorConst.ERR_INTERNAL.toError();
                        error.setDescription(e.getMessage());
                        reportError(error);
                    }
                });
    }

    /**
     * Same result rule as onHttpResult applied to a BasicResp: OK is reported, anything else
     * retries while attempts remain, and after the last one the error is reported and a local add
     * is reversed.
     */
    public final void onAddResponse(BasicResp resp) {
        uSDKLogger.d("AddDeviceParallelTask(%s) resp = %s", getDeviceId(), resp);

        if (attemptCount.get() == 1) {
            traceItem.addDevicesCloudCR(resp.getErrNo(), getGroupId());
        }

        uSDKError error = ErrorUtil.resp2ErrorNew(resp);
        if (uSDKError.RET_USDK_OK.sameAs(error)) {
            reportError(error);

        } else {
            int attempt = attemptCount.incrementAndGet();
            if (attempt <= MAX_RETRIES) {
                retryAfterDelay(attempt);
            } else {
                reportError(error);
                // cloudOp false means the local request had succeeded, so the membership made
                // locally is removed again.
                if (!cloudOp) {
                    removeFromGroup();
                }
            }
        }
    }

    public final void retryAfterDelay(int attemptCount) {
        // Cleared so the next attempt tries the local path first again; the rerun calls doExecute
        // directly, skipping the connection check in run().
        cloudOp = false;
        uSDKAsyncTask.execute(this::doExecute, RETRY_DELAY_MS, TimeUnit.MILLISECONDS);

        uSDKLogger.d("AddDeviceParallelTask(%s) retry %d", getDeviceId(), attemptCount);
    }

    public final void onHttpResult(CommonResponse commonResponse) {
        uSDKLogger.d("addGroupCloudByHttpResult groupId(%s), subDevice(%s), resp = %s",
                getGroupId(), getDeviceId(), commonResponse);

        // The trace records success or the mapped HTTP error code, on the first attempt only.
        if (attemptCount.get() == 1) {
            if (commonResponse.isSuccess()) {
                traceItem.addDevicesCloudCR(uSDKError.RET_USDK_OK.getCode(), getGroupId());
            } else {
                uSDKError e = ErrorUtil.http2Error(commonResponse.getRetCode(), commonResponse.getRetInfo());
                traceItem.addDevicesCloudCR(e.getCode(), getGroupId());
            }
        }

        // The HTTP result alone decides this member's reported outcome.
        if (commonResponse.isSuccess()) {
            reportError(uSDKError.RET_USDK_OK);
        } else {
            uSDKError error = ErrorUtil.http2Error(commonResponse.getRetCode(), commonResponse.getRetInfo());
            int attempt = attemptCount.incrementAndGet();
            if (attempt <= MAX_RETRIES) {
                retryAfterDelay(attempt);
            } else {
                reportError(error);
                // Reverses a local add that had succeeded, as in onAddResponse.
                if (!cloudOp) {
                    removeFromGroup();
                }
            }
        }
    }
}
