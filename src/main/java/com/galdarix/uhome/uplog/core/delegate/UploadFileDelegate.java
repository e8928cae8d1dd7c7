/*
 * Upload hook implemented by the caller. It receives the files to send and an UpLoadCallback to
 * report progress and results.
 */
package com.galdarix.uhome.uplog.core.delegate;

import com.galdarix.uhome.uplog.core.callback.UpLoadCallback;

import java.io.File;
import java.util.List;

/**
 * 日志文件上传，由使用方实现。
 */
public interface UploadFileDelegate {
    void uploadLogFile(List<File> files, UpLoadCallback callback);
}
