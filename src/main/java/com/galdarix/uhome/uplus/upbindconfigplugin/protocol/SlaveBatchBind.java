/*
 * bindSlaveDevices looks up the gateway through the delegate and asks the SDK to bind its slave
 * devices, with the timeout passed as JSON extend info. The SDK reports each step through
 * progressNotify, which becomes a SlaveBindEvent named from the progress value. It reports the end
 * through completionHandler, which gives onComplete or a failure. All reports go to the class's
 * own SlaveBindCallback field, not to BaseBind's callback.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.protocol;

import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindError;
import com.galdarix.uhome.uplus.upbindconfigplugin.Log;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.SlaveBindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.SlaveBindEvent;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindSlaveDevicesCallback;
import com.galdarix.uhome.usdk.bind.SlaveDeviceBindInfo;
import com.galdarix.uhome.usdk.bind.entity.BindProgressInfo;

/**
 * Lets a gateway bind the sub-devices that join it within the time given. Each step of each
 * sub-device is one event named "BindEvent" + the step (BindEventBindDeviceSuccess carries the
 * sub-device); the end is onComplete, or onFailure with the error.
 */
public class SlaveBatchBind extends BaseBind implements IBindSlaveDevicesCallback {

    /**
     * The only callback this class reports to; mBindCallback is never set here.
     */
    private SlaveBindCallback slaveBindCallback;

    public void bindSlaveDevices(UsdkManagerDelegate delegate, String deviceId, int timeout, SlaveBindCallback callback) {
        slaveBindCallback = callback;
        if (callback == null) {
            return;
        }
        // A blank device id or a missing delegate gives the illegal-parameter failure.
        if (delegate == null || StringUtil.isBlank(deviceId)) {
            callback.onFailure(illegalParameter());
            return;
        }
        uSDKDevice gateway = delegate.getDevice(deviceId);
        // A gateway the delegate does not know fails with BindError's device-not-exist code before
        // the SDK is called.
        if (gateway == null) {
            callback.onFailure(failureOf(BindError.BIND_ERROR_DEVICE_NOT_EXIST.getRetCode(),
                    BindError.BIND_ERROR_DEVICE_NOT_EXIST.getRetInfo()));
            return;
        }
        // The timeout goes in as JSON text; for example, 60 gives {"timeout":60}.
        SlaveDeviceBindInfo info = new SlaveDeviceBindInfo.Builder()
                .masterDevice(gateway)
                .extendInfo("{\"timeout\":" + timeout + "}")
                .build();
        Binding.getSingleInstance().bindSlaveDevicesWithBindInfo(info, this);
    }

    @Override
    public void progressNotify(BindProgressInfo bindProgressInfo, uSDKDevice device) {
        // Reports without a progress value are dropped, as are all reports while no callback is
        // set.
        if (slaveBindCallback == null || bindProgressInfo == null || bindProgressInfo.getBindProgress() == null) {
            return;
        }
        BindProgress progress = bindProgressInfo.getBindProgress();
        Log.logger().debug("UPBindConfigPlugin SlaveBatchBind progress={}, deviceId={}", progress, bindProgressInfo.getDeviceID());
        SlaveBindEvent event = new SlaveBindEvent();
        event.setBindEvent(eventName(progress));
        if (progress == BindProgress.BIND_DEVICE_SUCCESS) {
            BindSuccess success = new BindSuccess();
            // The SDK's device is preferred; without it, the id and uplus id come from the
            // progress info itself.
            success.setDeviceId(device != null ? device.getDeviceId() : bindProgressInfo.getDeviceID());
            success.setUplusId(device != null ? device.getUplusId() : bindProgressInfo.getUplusID());
            event.setSuccessDevice(success);
        }
        slaveBindCallback.onSlaveEvent(event);
    }

    @Override
    public void completionHandler(uSDKError error) {
        if (slaveBindCallback == null) {
            return;
        }
        // A null error means the batch ended normally.
        if (error == null) {
            slaveBindCallback.onComplete();
        } else {
            slaveBindCallback.onFailure(failureOf(error));
        }
    }

    /**
     * BIND_DEVICE_SUCCESS gives "BindEventBindDeviceSuccess".
     */
    static String eventName(BindProgress progress) {
        // Each underscore-separated word keeps its first character and lowercases the rest. Empty
        // pieces from doubled underscores are skipped, so "A__B" would give "BindEventAB".
        StringBuilder name = new StringBuilder("BindEvent");
        for (String word : progress.name().split("_")) {
            if (!word.isEmpty()) {
                name.append(word.charAt(0)).append(word.substring(1).toLowerCase());
            }
        }
        return name.toString();
    }
}
