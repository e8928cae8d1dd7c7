/*
 * Answers whether the device SDK's device of "deviceId" is bound. CallUsdkDeviceAction resolves
 * that device and passes it to the call interface below. The flag is wrapped as a successful
 * result, and handleResult sends it to the page.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * "isBoundForDevice": whether the device SDK's device of "deviceId" is bound.
 */
public class IsBoundAction extends CallUsdkDeviceAction<Boolean> {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.IsBoundAction";
    public static final String ACTION = "isBoundForDevice";

    /**
     * This is a field initializer, so it exists before the constructor hands it to
     * setCallInterface.
     */
    private CallInterface<Boolean> call = new CallInterface<Boolean>() {
        @Override
        public Observable<UpDeviceResult<Boolean>> call(UsdkDeviceDelegate device, JSONObject data) {
            // isBound is read only when execute subscribes, on the io scheduler, and it is always
            // reported as a success.
            return Observable.fromCallable(() -> new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, device.isBound()));
        }

        @Override
        public void handleResult(Boolean bound) {
            invokeSuccessResult(bound);
        }
    };

    public IsBoundAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        this.setCallInterface(this.call);
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
