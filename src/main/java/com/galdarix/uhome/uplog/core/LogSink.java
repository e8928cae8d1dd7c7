/*
 * Contract for a log back end that is reached through LogRouter. It accepts level-tagged lines,
 * exception and crash text, and records for file writing. It also answers queries for pending zip
 * files, exception files and crash-time search results, clears caches, and takes user-id changes.
 */
package com.galdarix.uhome.uplog.core;

import com.galdarix.uhome.uplog.core.callback.WriteListener;
import com.galdarix.uhome.uplog.core.model.LogMessageModel;

import java.io.File;
import java.util.List;

public interface LogSink {
    void log(UpLogLevel upLogLevel, String loggerName, String messageText);
    void writeExceptionInfo(String messageText);
    void writeCrashException(String messageText);
    List<File> checkLogZipFiles();
    void clearLocalCache();
    void cleanHistoryLogCache();
    File getZipFile(String user, String starTime, String endTime, boolean needSensitive);
    void writeToFile(LogMessageModel logMessageModel);
    void setWriteFullListener(WriteListener writeFullListener);
    List<File> listExceptionFiles();
    List<File> searchLogForException(List<String> keyList);
    void updateUserId(String userId);
}
