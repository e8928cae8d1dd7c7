package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import android.app.Activity;

import com.galdarix.uhome.upbase.exception.UpException;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * An action on the device SDK's device of the "deviceId" argument: the call interface makes the
 * request, its successful result goes to handleResult; no such SDK device gives 120006.
 */
public abstract class CallUsdkDeviceAction<T> extends UpDevicePluginAction {

    public interface CallInterface<T> {
        Observable<UpDeviceResult<T>> call(UsdkDeviceDelegate device, JSONObject params) throws UpException;

        void handleResult(T result) throws Exception;
    }

    private CallInterface<T> callInterface;

    public CallUsdkDeviceAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    protected void setCallInterface(CallInterface<T> callInterface) {
        this.callInterface = callInterface;
    }

    @Override
    public void execute(String requestId, JSONObject argument, Activity activity) {
        super.execute(requestId, argument, activity);
        String deviceId = JsonUtil.optString(argument, "deviceId");
        UsdkDeviceManagerDelegate manager = DeviceHelper.getUSDKDeviceManager();
        UsdkDeviceDelegate device = manager == null || deviceId == null ? null : manager.getDevice(deviceId);
        if (device == null) {
            throwableConsumer(getSdkDeviceNotExistException());
            return;
        }
        Observable<UpDeviceResult<T>> request;
        try {
            request = callInterface.call(device, argument);
        } catch (Exception e) {
            throwableConsumer(e);
            return;
        }
        request.subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(result -> {
                    if (result.isSuccessful()) {
                        Log.logger().info("CallUsdkDeviceAction:{} result {}", getAction(), result);
                        callInterface.handleResult(result.getExtraData());
                    } else {
                        throwableConsumer(getFailureException(result));
                    }
                }, this::throwableConsumer);
    }
}
