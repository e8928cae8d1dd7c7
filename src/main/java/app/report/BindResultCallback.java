/*
 * Handles the reply to one bind-status query made by a BindResultRetry, and writes its outcome
 * into that retry's shared fields. Each reply first copies the reported protocol onto the device's
 * remote wait entry. A successful bind with a nonzero bind code registers the device as remote,
 * removes the wait entry and completes its callback. Other outcomes record an error on the retry
 * and ask it for another round, or cancel it for two specific failure codes.
 */
package app.report;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.api.DeviceRegistry;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import melranex.CloudDeviceBindResult;

import java.util.HashMap;

class BindResultCallback implements ICallback<CloudDeviceBindResult> {
    private final BindResultRetry retry;
    /**
     * The capped elapsed-second count that BindResultRetry.onceBegin computed for this round, so a
     * value of 5 means at least five seconds had passed.
     */
    private final int attempt;

    BindResultCallback(BindResultRetry retry, int attempt) {

        this.retry = retry;
        this.attempt = attempt;
    }

    @Override
    public void onSuccess(CloudDeviceBindResult result) {

        final String prot = result.getProtocol();
        uSDKLogger.d("reqCloudDeviceBindResult onSuccess Protocol : %s", prot);
        final DeviceFinder.MapItemInfo info = DeviceFinder.getRemoteMap(retry.finder).get(retry.deviceId);
        if (info != null) info.setProtocol(prot);

        // With a bind code of 0 the query result does not finish the wait: DeviceFinder's cloud
        // device-info listener finishes such entries, so only an OK marker is kept here and the
        // retry goes on.
        if (retry.bindCode == 0) {
            retry.lastError = ErrorConst.RET_USDK_OK.toError();
        } else if (result.getResult() == 1) {
            final String devId = result.getDevId();
            final String userId = result.getUplusId();
            final String tmpId = result.getDeviceTmpId();
            final DeviceRegistry registry = DeviceRegistry.getInstance();
            final uSDKDevice devInfo = registry.createDevice(devId, tmpId, "", userId);
            com.galdarix.uhome.usdk.api.DeviceBaseInfo2 deviceInfo = new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(devId, userId, "", tmpId);
            registry.addDevice(devInfo, deviceInfo, uSDKDeviceNetTypeConst.NET_REMOTE);

            // Removing the entry before calling its callback keeps it from also expiring later
            // with a timeout; if it was already gone, control falls through and the retry
            // continues.
            final DeviceFinder.MapItemInfo task = DeviceFinder.getRemoteMap(retry.finder).remove(retry.deviceId);
            if (task != null) {
                uSDKLogger.d("reqCloudDeviceBindResult onSuccess DeviceId : %s", devId);
                final DeviceWrapper wrapper = new DeviceWrapper();
                wrapper.setDevice(devInfo);
                wrapper.setDeviceName(prot);
                wrapper.setDeviceTmpId(tmpId);
                DeviceFinder.MapItemInfo.getCallback(task).onSuccess(wrapper);
                retry.cancel();
                return;
            }
        } else {
            retry.lastError = ErrorConst.ERR_USDK_TIMEOUT.toError();
        }

        final HashMap<String, String> extras = new HashMap<>(1);
        // The protocol is attached to the recorded error so that DeviceFinder.callFinish can read
        // it back under the key prot.
        extras.put("prot", prot);
        if (retry.lastError != null) retry.lastError.setExtendedInfo(extras);

        retry.next();
    }

    @Override
    public void onFailure(uSDKError error) {

        // The protocol is taken from the failure's extended info under prot and copied onto the
        // wait entry, as on success.
        final DeviceFinder.MapItemInfo info = DeviceFinder.getRemoteMap(retry.finder).get(retry.deviceId);
        if (info != null)
            info.setProtocol((String)error.getExtendedInfo().get("prot"));

        // 尝试次数达到上限或者还没有记录错误时才保存错误信息
        if (attempt >= 5 || retry.lastError == null) retry.lastError = error;

        // 这两种错误码直接结束重试
        if (error.getCode() == 301) {
            retry.cancel(error);
        } else if (error.getCode() == DeviceFinder.RETRY_CANCEL_CODE) {
            retry.cancel(error);
        } else {
            retry.next();
        }
    }
}
