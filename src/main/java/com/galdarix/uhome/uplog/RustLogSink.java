/*
 * Implements LogSink by forwarding each call to the RustLogger singleton and keeps no state of its
 * own. Log lines go to the Rust method for their level with an empty list as the third argument.
 * Cache clearing, crash and exception text, and user id updates are passed straight through. File
 * queries come back as one ';'-separated string of paths, which is split into a list of File
 * objects. A WriteListener is wrapped in a LargeFileCallback that turns the reported path into a
 * File.
 */
package com.galdarix.uhome.uplog;

import com.galdarix.uhome.uplog.core.LogSink;
import com.galdarix.uhome.uplog.core.UpLogLevel;
import com.galdarix.uhome.uplog.core.callback.WriteListener;
import com.galdarix.uhome.uplog.core.model.LogMessageModel;
import com.galdarix.uhome.uplus.rust.logger.LargeFileCallback;
import com.galdarix.uhome.uplus.rust.logger.RustLogger;

import java.io.File;
import java.util.Collections;

/**
 * Rust 日志实现，所有方法转发到 RustLogger。
 */

public class RustLogSink implements LogSink {

    @Override
    public void log(UpLogLevel level, String tag, String message) {
        // A null level makes this enum switch throw NullPointerException, whereas writeToFile
        // checks for null first.
        switch (level) {
            // TRACE is written as DEBUG, the same folding LogLevelMapper.toRust uses.
            case TRACE:
            case DEBUG:
                RustLogger.INSTANCE.debug(tag, message, Collections.emptyList());
                break;
            case INFO:
                RustLogger.INSTANCE.info(tag, message, Collections.emptyList());
                break;
            case WARN:
                RustLogger.INSTANCE.warn(tag, message, Collections.emptyList());
                break;
            case ERROR:
                RustLogger.INSTANCE.error(tag, message, Collections.emptyList());
                break;
            // Any other constant is logged at INFO, while LogLevelMapper.toRust sends unmatched
            // levels to ERROR.
            default:
                RustLogger.INSTANCE.info(tag, message, Collections.emptyList());
                break;
        }
    }

    @Override
    public void writeToFile(LogMessageModel logMessageModel) {
        // A null model is dropped silently, and a model with no level is still written at INFO.
        if (logMessageModel == null) return;
        String tag = logMessageModel.getTag();
        String msg = logMessageModel.getLogMsg();
        UpLogLevel level = logMessageModel.getLevel();
        if (level == null) {
            RustLogger.INSTANCE.info(tag, msg, Collections.emptyList());
            return;
        }
        switch (level) {
            case TRACE:
            case DEBUG:
                RustLogger.INSTANCE.debug(tag, msg, Collections.emptyList());
                break;
            case INFO:
                RustLogger.INSTANCE.info(tag, msg, Collections.emptyList());
                break;
            case WARN:
                RustLogger.INSTANCE.warn(tag, msg, Collections.emptyList());
                break;
            case ERROR:
                RustLogger.INSTANCE.error(tag, msg, Collections.emptyList());
                break;
            default:
                RustLogger.INSTANCE.info(tag, msg, Collections.emptyList());
                break;
        }
    }

    @Override
    public void clearLocalCache() {
        // The callback is null, so the caller gets no notice when the asynchronous clear finishes.
        RustLogger.INSTANCE.clearLocalCacheAsync(null);
    }

    @Override
    public void cleanHistoryLogCache() {
        // Same Rust call as clearLocalCache, so the two methods behave identically.
        RustLogger.INSTANCE.clearLocalCacheAsync(null);
    }

    @Override
    public void setWriteFullListener(WriteListener writeListener) {
        if (writeListener == null) {
            // 允许显式清空回调
            RustLogger.INSTANCE.setLargeFileCallback(null);
            return;
        }
        // Registering replaces any earlier Rust callback; the wrapper builds a File from the path
        // string Rust reports.
        RustLogger.INSTANCE.setLargeFileCallback(new LargeFileCallback() {
            @Override
            public void onLargeFileDetected(String path) {
                // Anything the listener throws is swallowed so it never travels back into the code
                // calling onLargeFileDetected.
                try {
                    writeListener.fullMaxFileSize(new File(path));
                } catch (Throwable ignore) {
                }
            }
        });
    }

    @Override
    public File getZipFile(String publicKey, String userId, String callback, boolean required) {
        // 注意：userId 和 callback 参数未使用
        String path = RustLogger.INSTANCE.compressRecentLogs(7, required, publicKey).getData();
        // A null or empty path from Rust is reported as null rather than as a File for "".
        return path == null || path.isEmpty() ? null : new File(path);
    }

    @Override
    public java.util.List<File> checkLogZipFiles() {
        String raw = RustLogger.INSTANCE.listZipFiles().getData();
        if (raw == null || raw.isEmpty()) return Collections.emptyList();
        // Empty segments are skipped, so "a.zip;;b.zip" yields two files.
        String[] arr = raw.split(";");
        java.util.List<File> res = new java.util.ArrayList<>();
        for (String s : arr) {
            if (s != null && !s.isEmpty()) res.add(new File(s));
        }
        return res;
    }

    @Override
    public java.util.List<File> listExceptionFiles() {
        String raw = RustLogger.INSTANCE.listExceptionFiles().getData();
        if (raw == null || raw.isEmpty()) return Collections.emptyList();
        String[] arr = raw.split(";");
        java.util.List<File> res = new java.util.ArrayList<>();
        for (String s : arr) {
            if (s != null && !s.isEmpty()) res.add(new File(s));
        }
        return res;
    }

    @Override
    public java.util.List<File> searchLogForException(java.util.List<String> exceptions) {
        // A null or empty list returns at once without calling Rust.
        if (exceptions == null || exceptions.isEmpty()) return Collections.emptyList();
        // Patterns are sent as one string, for example ["OOM", "NPE"] becomes "OOM;NPE".
        String query = String.join(";", exceptions);
        String raw = RustLogger.INSTANCE.searchLogForException(query).getData();
        if (raw == null || raw.isEmpty()) return Collections.emptyList();
        String[] arr = raw.split(";");
        java.util.List<File> res = new java.util.ArrayList<>();
        for (String s : arr) {
            if (s != null && !s.isEmpty()) res.add(new File(s));
        }
        return res;
    }

    @Override
    public void writeCrashException(String crashInfo) {
        RustLogger.INSTANCE.writeCrashInfo(crashInfo);
    }

    @Override
    public void writeExceptionInfo(String info) {
        RustLogger.INSTANCE.writeExceptionInfo(info);
    }

    @Override
    public void updateUserId(String userId) {
        // Passes null as the second argument to the Rust update.
        RustLogger.INSTANCE.updateUserId(userId, null);
    }
}
