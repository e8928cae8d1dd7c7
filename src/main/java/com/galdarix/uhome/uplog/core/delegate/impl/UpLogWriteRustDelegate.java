/*
 * Forwards each file-writing call to a LogSink fetched once from LogRouter when the object is
 * built. If that sink was null, every call does nothing: getZipFile returns null and
 * checkLogZipFiles returns an empty list.
 */
package com.galdarix.uhome.uplog.core.delegate.impl;

import com.galdarix.uhome.uplog.core.LogRouter;
import com.galdarix.uhome.uplog.core.LogSink;
import com.galdarix.uhome.uplog.core.UpLogLogger;
import com.galdarix.uhome.uplog.core.callback.WriteListener;
import com.galdarix.uhome.uplog.core.delegate.UpLogWriteFileDelegate;
import com.galdarix.uhome.uplog.core.model.LogMessageModel;

import java.io.File;
import java.util.Collections;
import java.util.List;

public final class UpLogWriteRustDelegate implements UpLogWriteFileDelegate {


    /**
     * Fixed at construction, so this instance does not pick up a sink that LogRouter provides
     * later.
     */
    private final LogSink logSink;

    public UpLogWriteRustDelegate() {
        logSink = LogRouter.getSink();
    }

    @Override
    public void writeToFile(LogMessageModel logMessageModel) {
        if (logSink != null) {
            logSink.writeToFile(logMessageModel);
        }
    }

    @Override
    public void clearLocalCache() {
        if (logSink != null) {
            logSink.clearLocalCache();
        }
    }

    @Override
    public void cleanHistoryLogCache() {
        if (logSink != null) {
            logSink.cleanHistoryLogCache();
        }
    }

    @Override
    public void setWriteFullListener(WriteListener listener) {
        // The two debug lines show in the log whether the listener reached a sink or was dropped
        // because none was set.
        UpLogLogger.logger().debug("rust delegate setWriteFullListener called ");
        if (logSink != null) {
            UpLogLogger.logger().debug("rust delegate setWriteFullListener execute ");
            logSink.setWriteFullListener(listener);
        }
    }

    @Override
    public File getZipFile(String fileName, String startTime, String endTime, boolean cleanOriginal) {

        if (logSink != null) {
            return logSink.getZipFile(fileName, startTime, endTime, cleanOriginal);
        }
        return null;
    }

    @Override
    public List<File> checkLogZipFiles() {
        if (logSink != null) {
            return logSink.checkLogZipFiles();
        }
        return Collections.emptyList();

    }


}
