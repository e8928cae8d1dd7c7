package com.galdarix.uhome.uplus.plugin.uphttp.action.file;

import java.io.File;

/**
 * The files the upload actions send.
 */
public interface FileDelegate {
    /**
     * The readable file at path, or null.
     */
    File getFile(String path);

    String getMimeType(File file);
}
