/*
 * File side of logging. It writes each message model, clears the current and history caches,
 * notifies a listener when a file is full, and builds zip files for a time range, optionally
 * deleting the source logs. It also lists existing zip files.
 */
package com.galdarix.uhome.uplog.core.delegate;

import com.galdarix.uhome.uplog.core.callback.WriteListener;
import com.galdarix.uhome.uplog.core.model.LogMessageModel;

import java.io.File;
import java.util.List;

/**
 * 日志写文件。
 */
public interface UpLogWriteFileDelegate {
    void writeToFile(LogMessageModel logMessageModel);

    void clearLocalCache();

    void cleanHistoryLogCache();

    void setWriteFullListener(WriteListener listener);

    File getZipFile(String fileName, String startTime, String endTime, boolean deleteOriginLogFiles);

    List<File> checkLogZipFiles();
}
