/*
 * Answers wakeUpForDevice by asking the uSDK device delegate to wake the device and replying with
 * a one-space string on success. The constructor registers the CallInterface with the
 * CallUsdkDeviceAction base. call builds the Observable, and handleResult returns the emitted
 * value. A missing deviceId fails at once with NullPointerException. A uSDK failure becomes an
 * UpDeviceException built from WifiDeviceHelper.parseUsdkError.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import org.json.JSONObject;

public class WakeUpForDevice extends CallUsdkDeviceAction<String> {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.WakeUpForDevice";
    public static final String ACTION = "wakeUpForDevice";

    private CallInterface<String> call = new CallInterface<String>() {
        @Override
        public Observable<UpDeviceResult<String>> call(final UsdkDeviceDelegate usdkDeviceDelegate, JSONObject jsonparams) {
            // deviceId is used only for the presence check and for log lines, because the wake-up
            // goes to the delegate passed in.
            final String deviceId = JsonUtil.optString(jsonparams, "deviceId");
            if (deviceId == null) {
                throw new NullPointerException("miss params, deviceId is null");
            }
            // wakeUpDevice is called when the Observable is subscribed, so each subscription sends
            // a new request.
            return Observable.create(emitter -> usdkDeviceDelegate.wakeUpDevice(new ICallbackDelegate<Void>() {
                @Override
                public void onSuccess(Void data) {
                    Log.logger().info("WakeUpForDevice onSuccess devId:{}", deviceId);
                    // The payload is a single space, which handleResult forwards unchanged.
                    UpDeviceResult<String> subResult = new UpDeviceResult<>
                            (UpDeviceResult.ErrorCode.SUCCESS, " ");
                    emitter.onNext(subResult);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(UsdkErrorDelegate error) {
                    Log.logger().info("WakeUpForDevice onFailure. devId:{}, error:{}. ", deviceId, error);
                    // The uSDK error is parsed into the exception, so its details reach the
                    // failure handler instead of a generic message.
                    UpDeviceException exception = new UpDeviceException(WifiDeviceHelper.parseUsdkError(error));
                    emitter.onError(exception);
                }
            }));
        }

        @Override
        public void handleResult(String result) {
            invokeSuccessResult(result);
        }
    };

    public WakeUpForDevice(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        this.setCallInterface(this.call);
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
