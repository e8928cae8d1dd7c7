/*
 * Finishes a single attribute write for a SingleAttributeTask. It notifies the caller, reports the
 * result to the device's control-error handling, and on success caches the prepared attribute. On
 * failure it raises a connect error only for the not-authorized case.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

public class SingleAttributeCallback implements ICallback<Void> {

    private final SingleAttributeTask task;

    /**
     * The attribute may be null; the task passes null when it has no trace or could not build the
     * attribute.
     */
    public SingleAttributeCallback(SingleAttributeTask task, DeviceAttribute attribute) {
        this.task = task;
        this.attribute = attribute;
    }

    final DeviceAttribute attribute;

    @Override
    public void onSuccess(Void aVoid) {

        CallbackCaller.success(task.callback, null);

        uSDKDevice.accessOnControlDeviceError(task.device, task.controlDevice, ErrorConst.RET_USDK_OK.toError());

        // A null attribute leaves the cache unchanged; otherwise the entry under task.attrName is
        // replaced.
        if (attribute != null) {
            uSDKDevice.attrCacheOf(task.device).put(task.attrName, attribute);
        }
    }

    @Override
    public void onFailure(uSDKError e) {

        CallbackCaller.failure(task.callback, e);

        uSDKDevice.accessOnControlDeviceError(task.device, task.controlDevice, e);

        if (e.sameAs(ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED)) {
            BusinessNotifier.getInstance().onConnectError(task.device, ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED);
        }
    }

}
