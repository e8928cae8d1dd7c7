/*
 * Forwards each result to the inner callback given at construction; the no-argument constructor
 * leaves it null, which makes onResult do nothing.
 */
package com.galdarix.uhome.upbase.callback;

/**
 * 转交结果给被包装的回调；没有回调时结果被丢弃。
 */
public class UpBaseCallbackWrapper<ExtraData> implements UpBaseCallback<ExtraData> {
    private final UpBaseCallback<ExtraData> callback;

    public UpBaseCallbackWrapper() {
        this(null);
    }

    public UpBaseCallbackWrapper(UpBaseCallback<ExtraData> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(UpBaseResult<ExtraData> result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
