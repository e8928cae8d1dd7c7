/*
 * Runs after a batch attribute write finishes, reading all its state from the package-private
 * fields of the owning BatchAttributeTask. On success it notifies the caller, reports an OK result
 * to the device's control-error handling, and builds a timestamped DeviceAttribute for each
 * written argument. On failure it forwards the error to the same two places and also raises a
 * connect error when the device is not authorized.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

public class BatchAttributeCallback implements ICallback<Void> {

    private final BatchAttributeTask task;

    public BatchAttributeCallback(BatchAttributeTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Void aVoid) {

        // The caller is notified before any device bookkeeping, so caller code runs before the
        // cache below is updated.
        CallbackCaller.success(task.callback, null);

        uSDKDevice.accessOnControlDeviceError(task.device, task.controlDevice, ErrorConst.RET_USDK_OK.toError());

        // Attributes get an opSn and enter the alarmCache2Of cache, keyed by attribute name, only
        // when a trace exists; a later argument with the same name replaces an earlier one.
        ListUtil.transform(task.arguments, (argument) -> {
            DeviceAttribute attribute = new DeviceAttribute(argument.getName(), argument.getValue());
            attribute.setTimeStamp(System.currentTimeMillis());
            if (task.trace != null) {
                attribute.setOpSn(task.trace.getTraceId());
                uSDKDevice.alarmCache2Of(task.device).put(attribute.getName(), attribute);
            }
            return attribute;
        });
    }

    @Override
    public void onFailure(uSDKError e) {

        CallbackCaller.failure(task.callback, e);

        uSDKDevice.accessOnControlDeviceError(task.device, task.controlDevice, e);

        // Only the not-authorized error is also sent to BusinessNotifier; every other failure
        // stops after the two calls above.
        if (e.sameAs(ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED)) {
            BusinessNotifier.getInstance().onConnectError(task.device, ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED);
        }
    }
}
