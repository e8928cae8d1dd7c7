/*
 * UpDownloader turns every failure it reports into this checked exception before handing it to
 * onTaskFailure.
 */
package com.galdarix.uhome.uplus.downloader;

/**
 * 下载失败：错误码为 HTTP 状态码，连接或读写失败时为 -1。
 */
public class UpDownloadException extends Exception {

    private final int errorCode;

    public UpDownloadException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
