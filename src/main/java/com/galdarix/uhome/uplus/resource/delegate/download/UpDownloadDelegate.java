package com.galdarix.uhome.uplus.resource.delegate.download;

/**
 * 资源包下载。
 */
public interface UpDownloadDelegate {

    /**
     * 创建并执行下载任务。
     *
     * @param link     下载地址。
     * @param dirPath  保存的目录。
     * @param fileName 保存的文件名。
     * @param callback 任务回调。
     * @return 任务句柄。
     */
    UpDownloadHandle create(String link, String dirPath, String fileName, UpDownloadCallback callback);

    void start(UpDownloadHandle handle);

    void cancel(UpDownloadHandle handle);

    void setDownloadRetryCount(int retryCount);

    void setDownloadRetryDelay(int retryDelay);
}
