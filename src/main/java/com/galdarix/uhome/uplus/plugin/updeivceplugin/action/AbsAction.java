/*
 * Base for plugin actions. It holds the device center, leaves the work itself to execute, and
 * gives subclasses shared ways to deliver results and to turn device results or errors into coded
 * plugin results. convertUpDeviceResult and throwableConsumer use the same errorCode mapping, so a
 * device-level INVALID or TIMEOUT yields the same code on both paths.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDevicePluginResult;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.exception.UpException;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.Log;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;

import io.reactivex.functions.Consumer;

/**
 * One job of the device plugin on the device center; the answer goes to the callback.
 */
public abstract class AbsAction<T> {
    private final UpDeviceCenter deviceCenter;

    public AbsAction(UpDeviceCenter deviceCenter) {
        this.deviceCenter = deviceCenter;
    }

    public UpDeviceCenter getDeviceCenter() {
        return deviceCenter;
    }

    public abstract void execute(UpDeviceResultCallback<T> callback);

    /**
     * A null callback is allowed; the result is then dropped silently.
     */
    protected void invokeCallback(UpDeviceResultCallback<T> callback, UpDevicePluginResult<T> result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * The device layer's result keeps its extra code and text; success is "000000".
     */
    protected UpDevicePluginResult<String> convertUpDeviceResult(UpDeviceResult<String> result) {
        // A null result is treated as a failure. errorCode(null) falls to FAILURE_CODE, the text
        // becomes FAILURE_INFO and the data is null.
        if (result != null && result.isSuccessful()) {
            return ResultUtil.createSuccessResult(result.getExtraData());
        }
        return ResultUtil.createResult(errorCode(result == null ? null : result.getErrorCode()),
                result == null ? ResultUtil.FAILURE_INFO : result.getExtraInfo(),
                result == null ? null : result.getExtraCode());
    }

    /**
     * UpException keeps its code and text; a device error maps INVALID to 900001, TIMEOUT to
     * 900002 and the rest to 900000.
     */
    protected Consumer<Throwable> throwableConsumer(final UpDeviceResultCallback<T> callback) {
        // Built for use as a subscribe error handler. It always logs and then reports through
        // invokeCallback, so with a null callback the error is only logged.
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Log.logger().warn("action failed: {}", throwable.getMessage());
                UpDevicePluginResult<T> result;
                if (throwable instanceof UpException) {
                    UpException e = (UpException) throwable;
                    result = ResultUtil.createResult(e.getExtraCode(), e.getExtraInfo(), null);
                } else if (throwable instanceof UpDeviceException) {
                    UpDeviceException e = (UpDeviceException) throwable;
                    result = ResultUtil.createResult(errorCode(e.getErrorCode()), e.getExtraInfo(), null);
                } else {
                    // Any other throwable gets FAILURE_CODE and fixed text; its own message
                    // appears only in the log.
                    result = ResultUtil.createResult(ResultUtil.FAILURE_CODE, "未知错误", null);
                }
                invokeCallback(callback, result);
            }
        };
    }

    /**
     * A null code, like any code other than INVALID and TIMEOUT, falls through to FAILURE_CODE.
     */
    private static String errorCode(UpDeviceResult.ErrorCode code) {
        if (code == UpDeviceResult.ErrorCode.INVALID) {
            return "900001";
        } else if (code == UpDeviceResult.ErrorCode.TIMEOUT) {
            return "900002";
        }
        return ResultUtil.FAILURE_CODE;
    }
}
