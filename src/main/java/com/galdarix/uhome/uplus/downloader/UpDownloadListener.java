/*
 * UpDownloader calls start, progress, then success or failure from its worker thread, while
 * onTaskCancel runs on the thread calling removeRecord.
 */
package com.galdarix.uhome.uplus.downloader;

/**
 * 下载任务的状态回调。
 */
public interface UpDownloadListener {

    void onTaskStart(UpDownloadRecord record);

    void onTaskPause(UpDownloadRecord record);

    void onTaskCancel(UpDownloadRecord record);

    void onTaskFailure(UpDownloadRecord record, Throwable throwable);

    void onTaskSuccess(UpDownloadRecord record);

    void onProgressChanged(UpDownloadRecord record, int progress);
}
