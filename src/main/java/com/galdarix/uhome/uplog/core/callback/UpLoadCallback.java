/*
 * Callback for log uploads: success, failure with a Throwable, integer progress, and completion.
 */
package com.galdarix.uhome.uplog.core.callback;

/**
 * 日志上传回调。
 */
public interface UpLoadCallback {
    void onSuccess();

    void onFailed(Throwable throwable);

    void progress(int progress);

    void onComplete();
}
