package com.galdarix.library.common.logger;

/**
 * Writes one log line; {@link uSDKLogger} hands every line to its worker.
 */
public interface ILogWorker {
    void log(int level, String tag, String msg, Object... args);
}
