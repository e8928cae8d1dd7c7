package com.galdarix.uhome.usdk.utils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passes one result, success or failure, on to the wrapped callback on the main thread. Results
 * after the first are dropped, so a timer and a late answer can both report without the caller
 * hearing twice.
 */
public class CallBackActuator<T> implements ICallback<T> {

    public final ICallback<T> callback;
    public final AtomicBoolean done = new AtomicBoolean(false);

    public CallBackActuator(ICallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(T result) {
        if (!done.compareAndSet(false, true)) {
            uSDKLogger.d("CallBackActuator drops a success after the result");
            return;
        }
        CallbackCaller.success(callback, result);
    }

    @Override
    public void onFailure(uSDKError error) {
        if (!done.compareAndSet(false, true)) {
            uSDKLogger.d("CallBackActuator drops a failure after the result: %s", error);
            return;
        }
        CallbackCaller.failure(callback, error);
    }
}
