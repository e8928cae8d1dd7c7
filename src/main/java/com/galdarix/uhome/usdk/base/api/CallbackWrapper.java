/*
 * Wraps a callback so that a clean-up Runnable runs before the success or failure result is passed
 * on. Both the callback and the Runnable may be null, and each is skipped when it is.
 */
package com.galdarix.uhome.usdk.base.api;

/**
 * Passes a result on to the wrapped callback after running a clean-up step.
 */
public class CallbackWrapper<T> implements ICallback<T> {

    private final ICallback<T> callback;
    private final Runnable onFinish;

    public CallbackWrapper(ICallback<T> callback, Runnable onFinish) {
        this.callback = callback;
        this.onFinish = onFinish;
    }

    @Override
    public void onSuccess(T result) {
        // The clean-up runs first, so it has already happened even when the wrapped callback is
        // null or throws.
        finish();
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onFailure(uSDKError error) {
        finish();
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    private void finish() {
        if (onFinish != null) {
            onFinish.run();
        }
    }
}
