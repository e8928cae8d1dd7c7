/*
 * Answers getSleepStateForDevice by reading the current sleep state from the uSDK device and
 * returning it as a code string. The constructor registers the CallInterface with the
 * CallUsdkDeviceAction base. call builds the Observable from the device delegate and the request
 * JSON, and handleResult receives the emitted string. A missing deviceId fails before any
 * Observable is built, and a null state from the device becomes an UpDeviceException with
 * ErrorCode.FAILURE.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import com.galdarix.uhome.upbase.exception.UpException;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceSleepState;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSleepState extends CallUsdkDeviceAction<String> {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.GetSleepState";
    public static final String ACTION = "getSleepStateForDevice";

    private CallInterface<String> call = new CallInterface<String>() {
        @Override
        public Observable<UpDeviceResult<String>> call(final UsdkDeviceDelegate device, JSONObject jsonparams) throws UpException {
            // deviceId is only checked for presence here, because the device to query is the
            // delegate already passed in.
            String deviceId = JsonUtil.optString(jsonparams, "deviceId");
            if (deviceId == null) {
                throw new NullPointerException("miss params, deviceId is null");
            }
            return Observable.create(new ObservableOnSubscribe<UpDeviceResult<String>>() {
                @Override
                public void subscribe(ObservableEmitter<UpDeviceResult<String>> emitter) throws Exception {
                    // The sleep state is read when the Observable is subscribed, not when call
                    // returns.
                    UpDeviceSleepState state = device.getSleepState();
                    Log.logger().info("GetSleepState, state:[{}])", state);
                    if (state != null) {
                        // DeviceHelper maps the state object to the code string, and handleResult
                        // sends that string back unchanged.
                        String sleepStateCode = DeviceHelper.getSleepStateCode(state);
                        Log.logger().info("GetSleepState, sleepStateName:[{}])", sleepStateCode);
                        emitter.onNext(new UpDeviceResult<String>(UpDeviceResult.ErrorCode.SUCCESS, sleepStateCode));
                        emitter.onComplete();
                    } else {
                        emitter.onError(new UpDeviceException(UpDeviceResult.ErrorCode.FAILURE, null, null, null));
                    }
                }
            });
        }

        @Override
        public void handleResult(String result) throws JSONException {
            invokeSuccessResult(result);
        }
    };

    public GetSleepState(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        // Registers this action's callback with the base class while the object is being built.
        this.setCallInterface(this.call);
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
