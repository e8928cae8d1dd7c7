/*
 * Base for actions that work on the device SDK's device directly, not through the device layer. A
 * subclass sets a CallInterface in its constructor. execute resolves the SDK device of "deviceId"
 * and asks the interface for a request Observable. The request runs on the io scheduler, and the
 * extra data of a successful result goes to handleResult on the ui scheduler. Every failure along
 * the way goes to throwableConsumer. The answer and answerCode helpers adapt SDK callbacks to the
 * emitter of such a request.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import android.app.Activity;

import com.galdarix.uhome.upbase.exception.UpException;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkCallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import org.json.JSONObject;

/**
 * An action on the device SDK's device of the "deviceId" argument: the call interface makes the
 * request, its successful result goes to handleResult; no such SDK device gives 120006.
 */
public abstract class CallUsdkDeviceAction<T> extends UpDevicePluginAction {

    /**
     * call builds the request and may throw before any work starts. handleResult receives only the
     * data of a successful result, and it must answer the page itself, as the shown subclasses do
     * with invokeSuccessResult.
     */
    public interface CallInterface<T> {
        Observable<UpDeviceResult<T>> call(UsdkDeviceDelegate device, JSONObject params) throws UpException;

        void handleResult(T result) throws Exception;
    }

    /**
     * This must be set before execute runs, because execute calls it for every request.
     */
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
        // A missing manager, a null id and an unknown id all end in the same not-existing SDK
        // device error.
        UsdkDeviceDelegate device = manager == null || deviceId == null ? null : manager.getDevice(deviceId);
        if (device == null) {
            throwableConsumer(getSdkDeviceNotExistException());
            return;
        }
        Observable<UpDeviceResult<T>> request;
        // call may throw UpException or fail at run time; either way the page is answered here,
        // and the exception does not escape execute.
        try {
            request = callInterface.call(device, argument);
        } catch (Exception e) {
            throwableConsumer(e);
            return;
        }
        request.subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(result -> {
                    // A non-success result becomes the failure exception carrying its code, so
                    // handleResult never sees failed data.
                    if (result.isSuccessful()) {
                        Log.logger().info("CallUsdkDeviceAction:{} result {}", getAction(), result);
                        // If handleResult throws, for example a JSONException, RxJava's lambda
                        // observer passes it to the error consumer, throwableConsumer.
                        callInterface.handleResult(result.getExtraData());
                    } else {
                        throwableConsumer(getFailureException(result));
                    }
                }, this::throwableConsumer);
    }

    /**
     * A device SDK callback that answers the request: its data as the success, a failure as the
     * parsed SDK error.
     */
    protected static <T> ICallbackDelegate<T> answer(ObservableEmitter<UpDeviceResult<T>> emitter) {
        return new ICallbackDelegate<T>() {
            @Override
            public void onSuccess(T data) {
                // The data is wrapped in a SUCCESS result, so execute's isSuccessful check passes
                // and handleResult receives this data.
                emitter.onNext(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, data));
                emitter.onComplete();
            }

            @Override
            public void onFailure(UsdkErrorDelegate error) {
                // A failure ends the stream with an error, not with a failed result, so it reaches
                // throwableConsumer directly.
                emitter.onError(new UpDeviceException(WifiDeviceHelper.parseUsdkError(error)));
            }
        };
    }

    /**
     * The same for an SDK callback that gives only an error code (OK is the success).
     */
    protected static IuSdkCallbackDelegate answerCode(ObservableEmitter<UpDeviceResult<String>> emitter) {
        return error -> {
            // The parsed result is emitted as an item whether or not it is a success; execute's
            // isSuccessful check then decides between handleResult and the failure exception.
            emitter.onNext(WifiDeviceHelper.parseError(error));
            emitter.onComplete();
        };
    }
}
