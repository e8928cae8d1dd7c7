/*
 * Connects an SDK device and has it load the properties it needs, then answers with no data. The
 * registered call wraps connectNeedProperties in an Observable, using the callback that answerCode
 * builds from the emitter. handleResult drops the String that results.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.quickbind;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.CallUsdkDeviceAction;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * Connects the device SDK's device of "deviceId" and has it read the properties it needs.
 */
public class ConnectDevice extends CallUsdkDeviceAction<String> {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.quickbind.ConnectDevice";
    public static final String ACTION = UpPluginDeviceParam.QuickBindFunction.CONNECT_DEVICE;

    private CallInterface<String> call = new CallInterface<String>() {
        @Override
        public Observable<UpDeviceResult<String>> call(UsdkDeviceDelegate device, JSONObject data) {
            // answerCode is used instead of answer, which matches the String result type this
            // action declares.
            return Observable.create(emitter -> device.connectNeedProperties(answerCode(emitter)));
        }

        @Override
        public void handleResult(String result) {
            // The String result is not read; success is answered with null data.
            invokeSuccessResult(null);
        }
    };

    public ConnectDevice(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        // Registers the connect with the base action; this is the only place the call is set.
        this.setCallInterface(this.call);
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
