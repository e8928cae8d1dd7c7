/*
 * Callback that receives the log file that reached the maximum file size.
 */
package com.galdarix.uhome.uplog.core.callback;

import java.io.File;

/**
 * 日志文件写满（超过单个文件上限）时回调。
 */
public interface WriteListener {
    void fullMaxFileSize(File file);
}
