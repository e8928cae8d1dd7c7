/*
 * Forwards the result of dispatching a newly bound device to the listener's BindTask. Success
 * marks the device bound; failure copies the uSDKError code and description into a
 * RespCommonModel, so it goes through the same onDeviceFailed path as HTTP failures.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class BindDeviceCallback implements ICallback<uSDKDevice> {

    private final BindAccountListener listener;

    public BindDeviceCallback(BindAccountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(uSDKDevice device) {
        listener.worker.task.onDeviceBound(listener.deviceId, device);
    }

    @Override
    public void onFailure(uSDKError error) {
        RespCommonModel baseModel = new RespCommonModel();
        baseModel.setRetCode(error.getCode() + "");
        baseModel.setRetInfo(error.getDescription());
        listener.worker.task.onDeviceFailed(listener.deviceId, listener.moduleDto, baseModel);
    }
}
