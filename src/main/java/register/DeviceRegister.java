/*
 * Finishes a device registration once binding is done. dispatchRegistered reports success at once
 * when the business type is 0; otherwise startLoop sends one HttpHelper.deviceRegister request
 * limited by an absolute deadline. Success and failure both invoke the callback first and then
 * clear the RetryBindDeviceHandler cache. RegisterCheckParser turns a false register result into
 * error code 10000, and the error handler maps code 10001 to a register timeout.
 */
package register;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.sumhttp.plugin.HttpParseException;
import com.galdarix.library.sumhttp.plugin.OnCompletedListener;
import com.galdarix.library.sumhttp.plugin.resp.JsonResponse;
import com.galdarix.uhome.nfc.service.HttpHelper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.bind.RetryBindDeviceHandler;
import com.galdarix.uhome.usdk.bind.TimedBindInfo;
import com.galdarix.uhome.usdk.bind.entity.RegisterCheckResp;

public class DeviceRegister {

    /**
     * Absolute time in epoch milliseconds; the remaining time before it bounds the HTTP request.
     */
    public final long deadline;

    public static DeviceRegister fromDeadline(long deadline) {
        return new DeviceRegister(deadline);
    }

    /**
     * The int and long constructors differ in meaning: an int is a number of seconds from now,
     * while a long is an absolute deadline. Passing an int literal therefore picks the seconds
     * form.
     */
    public static DeviceRegister fromSeconds(int seconds) {
        return new DeviceRegister(seconds);
    }

    public DeviceRegister(int seconds) {
        // The multiplication is done in long, so large second counts do not overflow int; for
        // example, 60 gives now + 60000 ms.
        this.deadline = System.currentTimeMillis() + seconds * 1000L;
    }

    public DeviceRegister(long deadline) {
        this.deadline = deadline;
    }

    /**
     * The callback runs before the retry cache is cleared.
     */
    public final void onRegisterCompleted(uSDKDevice device, ICallback<uSDKDevice> callback) {
        uSDKLogger.d("DeviceRegisterIn register completed!");
        CallbackCaller.success(callback, device);
        RetryBindDeviceHandler.getSingleInstance().clearCache();
    }

    /**
     * Checks the device and its id, then passes the remaining milliseconds to the request; for
     * example, a 60 s register called 5000 ms after creation passes 55000.
     */
    public final void startLoop(final uSDKDevice device, final ICallback<uSDKDevice> callback) {
        uSDKLogger.d("DeviceRegisterIn start register loop");
        if (device == null) {
            uSDKLogger.d("DeviceRegisterIn device is null, never happen");
            reportFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError(), callback);
            return;
        }

        String deviceId = device.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.d("DeviceRegisterIn deviceId is empty, never happen");
            reportFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError(), callback);
            return;
        }

        long delta = deadline - System.currentTimeMillis();
        // Once the deadline has passed, a register timeout is reported without sending any
        // request.
        if (delta <= 0L) {
            uSDKLogger.d("DeviceRegisterIn before http request timeout, never happen");
            reportFailure(ErrorConst.ERR_TOB_DEVICE_REGISTER_TIMEOUT.toError(), callback);
            return;
        }

        HttpHelper.deviceRegister(deviceId, delta, new RegisterCheckParser(),
                (OnCompletedListener<RegisterCheckResp>) resp -> onRegisterCompleted(device, callback),
                (error, code, message) -> {
                    uSDKLogger.d("DeviceRegisterIn register error with code:%d, message:%s, error:%s", code, message, error);
                    uSDKError finalError;
                    // Code 10001 becomes a register timeout carrying the original error's code and
                    // description. A null error with any other code becomes a cloud common error
                    // with the message as reason; otherwise the given error is passed through
                    // unchanged.
                    if (code == 10001) {
                        finalError = ErrorConst.ERR_TOB_DEVICE_REGISTER_TIMEOUT.toError();
                        if (error != null) {
                            finalError.setReasonCode(error.getCode());
                            finalError.setFailureReason(error.getDescription());
                        }
                    } else if (error == null) {
                        finalError = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                        finalError.setFailureReason(message);
                    } else {
                        finalError = error;
                    }
                    uSDKLogger.d("DeviceRegisterIn register error with final:%s", finalError.toString());
                    reportFailure(finalError, callback);
                });
    }

    /**
     * A null error is reported as a register timeout; the retry cache is cleared after the
     * callback either way.
     */
    public final void reportFailure(uSDKError error, ICallback<uSDKDevice> callback) {
        CallbackCaller.failure(callback, error == null ? ErrorConst.ERR_TOB_DEVICE_REGISTER_TIMEOUT.toError() : error);
        RetryBindDeviceHandler.getSingleInstance().clearCache();
    }

    public static class RegisterCheckParser extends JsonResponse<RegisterCheckResp> {
        public RegisterCheckParser() {
            super(RegisterCheckResp.class);
        }

        /**
         * A false register result records error 10000 through setError but still returns the
         * parsed response; a null parse result is returned unchanged.
         */
        @Override
        public RegisterCheckResp parse(String content) throws HttpParseException {
            RegisterCheckResp resp = super.parse(content);
            if (resp == null) {
                return null;
            }

            uSDKLogger.d("DeviceRegisterIn json response:" + resp);

            if (!resp.isRegisterResult()) {
                setError(10000, "register result is false");
            }

            return resp;
        }
    }

    /**
     * The check info's timeout is taken as seconds; with no check info the default is 60 seconds.
     */
    public static DeviceRegister fromCheckTimeout(TimedBindInfo<?> checkInfo) {
        return fromSeconds(checkInfo != null ? checkInfo.getTimeout() : 60);
    }

    /**
     * Business type 0 completes at once without any cloud check; any other type goes through
     * startLoop.
     */
    public void dispatchRegistered(uSDKDevice device, ICallback<uSDKDevice> callback) {
        if (SDKRuntime.getInstance().getBusinessType() == 0) {
            onRegisterCompleted(device, callback);
            return;
        }

        // to b
        startLoop(device, callback);
    }
}
