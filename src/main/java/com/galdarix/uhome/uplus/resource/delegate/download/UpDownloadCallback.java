/*
 * Lifecycle events for one download handle: start, cancel, failure with its cause, success, and
 * progress as an integer.
 */
package com.galdarix.uhome.uplus.resource.delegate.download;

/**
 * 下载任务的回调。
 */
public interface UpDownloadCallback {

    void onTaskStart(UpDownloadHandle handle);

    void onTaskCancel(UpDownloadHandle handle);

    void onTaskFailure(UpDownloadHandle handle, Throwable throwable);

    void onTaskSuccess(UpDownloadHandle handle);

    void onProgressChanged(UpDownloadHandle handle, int progress);
}
