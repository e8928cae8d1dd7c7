/*
 * State of one download shared between the caller and a downloader worker thread. The source,
 * target file, headers and listener are fixed at construction, while the two sizes and the cancel
 * flag change as the download runs.
 */
package com.galdarix.uhome.uplus.downloader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 一个下载任务：源地址、保存位置、已下载与总大小。
 */
public class UpDownloadRecord {

    private final String sourceUri;
    private final File file;
    private final Map<String, String> headers;
    private final UpDownloadListener listener;
    /**
     * Once set it stays set; the worker checks it between buffer reads and again before reporting
     * success.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Volatile, so the caller's thread sees the sizes the worker thread writes without any
     * locking.
     */
    private volatile long sourceSize;
    private volatile long blockSize;

    /**
     * Package-private, so records come from UpDownloader.createRecord, which also queues the
     * download.
     */
    UpDownloadRecord(String sourceUri, File file, Map<String, String> headers, UpDownloadListener listener) {
        this.sourceUri = sourceUri;
        this.file = file;
        this.headers = headers;
        this.listener = listener;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    public File getFile() {
        return file;
    }

    /**
     * @return 源文件的总大小（字节），未知时为 0。
     */
    public long getSourceSize() {
        return sourceSize;
    }

    /**
     * @return 本次已下载的字节数。
     */
    public long getBlockSize() {
        return blockSize;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    UpDownloadListener getListener() {
        return listener;
    }

    void setSourceSize(long sourceSize) {
        this.sourceSize = sourceSize;
    }

    void setBlockSize(long blockSize) {
        this.blockSize = blockSize;
    }

    /**
     * compareAndSet lets only the first call return true, so removeRecord fires onTaskCancel once
     * even when it is called repeatedly or from several threads.
     */
    boolean cancel() {
        return cancelled.compareAndSet(false, true);
    }

    boolean isCancelled() {
        return cancelled.get();
    }

    @Override
    public String toString() {
        return "UpDownloadRecord{sourceUri='" + sourceUri + "', file=" + file
                + ", sourceSize=" + sourceSize + ", blockSize=" + blockSize + '}';
    }
}
