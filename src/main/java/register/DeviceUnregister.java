/*
 * Runs a one-shot device unbind. unregister creates an instance and calls doUnregister, which
 * validates the input and then either calls uSDKDeviceManager.unbindDevice (business type 0) or
 * sends a cloud HttpHelper.deviceUnRegister request. Cloud results go through complete or fail.
 * Those two methods null the callback after using it, so any later complete or fail call on the
 * same instance does nothing.
 */
package register;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.nfc.service.HttpHelper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

public class DeviceUnregister {

    public final uSDKDevice device;
    public final int timeout;
    public ICallback<Void> callback;

    public DeviceUnregister(uSDKDevice device, int timeout, ICallback<Void> callback) {
        this.device = device;
        this.timeout = timeout;
        this.callback = callback;
    }

    /**
     * Returns true when the input is invalid, after the failure has already been reported. The
     * timeout must be within 20 to 120 inclusive, so 15 or 121 is rejected. A login token is also
     * required.
     */
    public final boolean validate() {
        if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
            uSDKLogger.w("DeviceRegisterIn empty deviceId!");
            fail(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return true;
        }

        if (timeout < 20 || timeout > 120) {
            uSDKLogger.w("DeviceRegisterIn error timeout:%d, [20, 120]", timeout);
            fail(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return true;
        }

        if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            fail(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return true;
        }

        return false;
    }

    public final void doUnregister() {
        if (validate()) {
            return;
        }

        // This path reports through the callback directly rather than through complete or fail, so
        // the callback is not cleared afterwards.
        if (SDKRuntime.getInstance().getBusinessType() == 0) {
            uSDKDeviceManager.getSingleInstance().unbindDevice(device, timeout, result -> {
                if (result.getErrorId() == ErrorConst.RET_USDK_OK.getErrorId()) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(result.toError());
                }
            });
            return;
        }

        // The timeout in seconds is converted to milliseconds, for example 30 becomes 30000.
        // Success requires a non-null response whose delete flag is set; anything else ends as
        // ERR_TOB_DEVICE_UNREGISTER_ERROR.
        HttpHelper.deviceUnRegister(device.getDeviceId(), timeout * 1000L, resp -> {
            boolean isSuccess = resp != null && resp.isDeleteFlag();
            uSDKLogger.d("DeviceRegisterIn unregister isSuccess:" + isSuccess);
            complete(isSuccess);
        }, (error, code, message) -> {
            uSDKLogger.d("DeviceRegisterIn device unregister fail: %d %s %s", code, message, error);
            // A null error is reported as an unregister timeout.
            fail(error == null ? ErrorConst.ERR_TOB_DEVICE_UNREGISTER_TIMEOUT.toError() : error);
        });
    }

    public final void complete(boolean isSuccess) {
        uSDKLogger.d("DeviceRegisterIn unregister setCompleted:" + isSuccess);
        if (callback != null) {
            if (isSuccess) {
                callback.onSuccess(null);
            } else {
                uSDKError error = ErrorConst.ERR_TOB_DEVICE_UNREGISTER_ERROR.toError();
                callback.onFailure(error);
            }
        }

        clearCallback();
    }

    /**
     * Wraps a free-text reason in an unregister-timeout error and reports it through fail.
     */
    public final void failWithReason(String reason) {
        uSDKLogger.d("DeviceRegisterIn unregister setError");
        uSDKError error = ErrorConst.ERR_TOB_DEVICE_UNREGISTER_TIMEOUT.toError();
        error.setFailureReason(reason);
        fail(error);
    }

    public final void fail(uSDKError error) {
        if (callback != null) {
            callback.onFailure(error);
        }

        clearCallback();
    }

    /**
     * Dropping the callback is what makes repeated complete or fail calls do nothing.
     */
    public final void clearCallback() {
        callback = null;
    }

    public static void unregister(uSDKDevice device, int timeout, ICallback<Void> callback) {
        new DeviceUnregister(device, timeout, callback).doUnregister();
    }


}
