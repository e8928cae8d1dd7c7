/*
 * Fetches from the cloud the devices that can join a given group device and returns those known to
 * the local device manager. queryGroupable rejects a second query and a device whose channel does
 * not support groups. It then claims the timed operation, starts the timer with 15 and sends the
 * HTTP request with this object as the response callback. Each ending branch of onSuccess, onError
 * and timeout() makes one callback call and stops the operation, and results after the timer has
 * fired are ignored. device and callback are shared by those steps and by the trace helpers, which
 * need device to be set.
 */
package app.devicegroup;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.CreateGroupDevListResponse;
import com.galdarix.uhome.trace.api.TraceGroupableDevsHelper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 组可以绑定的设备获取器
 */
public class GroupQueryHandler extends TimedOperation implements IResponseCallback<CreateGroupDevListResponse> {

    public final TraceGroupableDevsHelper traceHelper;

    public GroupQueryHandler() {
        traceHelper = new TraceGroupableDevsHelper(null);
    }

    // the device from which current search operation start
    public uSDKDevice device;
    // the callback specified when current search operation start
    public ICallback<List<uSDKDevice>> callback;

    /**
     * 查询能够绑定成组的设备
     *
     * @param group    组设备
     * @param callback 操作结果回调
     */
    public void queryGroupable(uSDKDevice group, ICallback<List<uSDKDevice>> callback) {
        // A busy rejection leaves device untouched, so the running query's state survives. Its
        // traces are therefore sent directly with the new group's id.
        if (isStarted()) {
            uSDKError busy = ErrorConst.ERR_USDK_GROUP_IS_OPERATING.toError();
            traceHelper.fetchGroupableDevsSR(group.getDeviceId());
            traceHelper.fetchGroupableDevsSS(busy.getCode(), group.getDeviceId(), null);
            callback.onFailure(busy);
            return;
        }
        // Stored before the channel check, so the start trace and rejection traces carry the device id.
        this.device = group;
        traceFetchStart();
        int channel = device.getChannel();
        // check if the device channel supports groups
        if (!DeviceChannel.contains(channel, 4) && !DeviceChannel.contains(channel, 16) && !DeviceChannel.contains(channel, 32L)) {
            notifyQueryFailure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_SUPPORT_GROUP.toError());
            return;
        }
        // Checked again after the channel check. tryStart then settles concurrent callers, and a
        // caller that loses is only logged, with no callback.
        if (isStarted()) {
            notifyQueryFailure(callback, ErrorConst.ERR_USDK_GROUP_IS_OPERATING.toError());
            return;
        }
        if (tryStart()) {
            this.callback = callback;
            startTimer(15L);
            traceHelper.fetchDevicesCS(group.getDeviceId());
            requestGroupableDevs();
        } else {
            uSDKLogger.w("query group current object occur parallel invoked!");
        }
    }

    /* collect device ids from the payload */
    public String[] extractDeviceIds(List<CreateGroupDevListResponse.PayloadBean> devList) {
        // Never returns null: a null or blank list gives an empty array, and two payloads with ids
        // a and b give [a, b].
        String[] deviceList = null;
        if (!ListUtil.isNullOrBlank(devList)) {
            deviceList = new String[devList.size()];
            for (int i = 0; i < devList.size(); i++) {
                deviceList[i] = devList.get(i).getDeviceId();
            }
        }
        if (deviceList == null) {
            deviceList = new String[0];
        }
        return deviceList;
    }

    public void handleDevList(List<CreateGroupDevListResponse.PayloadBean> devList) {
        String[] idList = extractDeviceIds(devList);
        // The cloud result is traced as "00000" with every returned id, before any filtering.
        traceFetchResult("00000", idList);
        List<uSDKDevice> list = new ArrayList<>();
        if (ListUtil.isNullOrBlank(devList)) {
            traceFetchFailure(uSDKError.RET_USDK_OK, idList);
            this.callback.onSuccess(list);
            return;
        }
        // Ids unknown to the device manager are dropped. For example, returned ids A and B with
        // only A known give [A] to the caller, while the traces still list both.
        for (CreateGroupDevListResponse.PayloadBean payload : devList) {
            uSDKDevice group = uSDKDeviceManager.getSingleInstance().getDevice(payload.getDeviceId());
            if (group != null) {
                list.add(group);
            }
        }
        traceFetchFailure(uSDKError.RET_USDK_OK, idList);
        this.callback.onSuccess(list);
    }

    /**
     * 使用云端协议的子设备列表查询
     */
    public void requestGroupableDevs() {
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        // Sent again by onError for retryable errors; the response arrives at this object's
        // onSuccess or onError.
        HttpRequestManager.getInstance().getCreateGroupDevList(sdkRuntime.getAppId(),
                sdkRuntime.getAppKey(),
                sdkRuntime.getAppClientId(),
                sdkRuntime.getToken(),
                this.device.getDeviceId(), "", this);
    }

    public void traceFetchStart() {
        TraceGroupableDevsHelper helper = traceHelper;
        // Accepts a null device, unlike traceFetchResult and traceFetchFailure, which call
        // device.getDeviceId() directly.
        String deviceId = this.device != null ? this.device.getDeviceId() : "";
        helper.fetchGroupableDevsSR(deviceId);
    }


    /* implements from IResponseCallback<CreateGroupDevListResponse> */
    @Override
    public void onError(Exception exception) {
        uSDKLogger.e("GroupQueryHandler query error %s", exception);
        if (this.isTimeout()) {
            return;
        }
        // Retries after 1000 ms while HttpRequestManager.needTray accepts the exception and
        // getRemainTime() is at least 1. Otherwise the query fails with
        // ERR_USDK_CLOUD_COMMON_ERROR.
        if (HttpRequestManager.needTray(exception) && getRemainTime() >= 1) {
            uSDKAsyncTask.execute(this::requestGroupableDevs, 1000, TimeUnit.MILLISECONDS);
            return;
        }
        uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
        traceFetchResult(error.getCode() + "", null);
        failQuery(error);
        stopOperation();
    }


    /* invoked when the query times out */
    @Override
    public void timeout() {
        // Unlike failQuery, this invokes the callback before writing the traces.
        uSDKError err = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
        this.callback.onFailure(err);
        traceFetchResult(err.getCode() + "", null);
        reportQueryError(err);
        stopOperation();
    }

    public void reportQueryError(uSDKError error) {
        traceFetchFailure(error, null);
    }

    /* implements from IResponseCallback<CreateGroupDevListResponse> */
    @Override
    public void onSuccess(CreateGroupDevListResponse sub) {
        uSDKLogger.d("group query return: timeout = %s,  data = %s", this.isTimeout(), sub);
        if (this.isTimeout()) {
            return;
        }
        // A response not marked as successful becomes ERR_USDK_CLOUD_COMMON_ERROR, with the
        // server's retInfo as the failure reason. Both branches then stop the operation.
        if (sub.isSuccess()) {
            handleDevList(sub.getPayload());
        } else {
            uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
            error.setFailureReason(sub.getRetInfo());
            traceFetchResult(sub.getRetCode(), null);
            failQuery(error);
        }
        stopOperation();
    }

    /**
     * Records the cloud-call result code string with the returned ids, or null on failure.
     */
    public void traceFetchResult(String result, String[] deviceIDList) {
        traceHelper.fetchDevicesCR(result, this.device.getDeviceId(), deviceIDList);
    }

    public void failQuery(uSDKError result) {
        notifyQueryFailure(callback, result);
    }

    public void notifyQueryFailure(ICallback<List<uSDKDevice>> callback, uSDKError result) {
        reportQueryError(result);
        callback.onFailure(result);
    }

    /**
     * Records the final outcome; it is used with RET_USDK_OK on success as well as with errors.
     */
    public void traceFetchFailure(uSDKError result, String[] deviceIDList) {
        traceHelper.fetchGroupableDevsSS(result.getCode(), this.device.getDeviceId(), deviceIDList);
    }
}
