/*
 * Answers the two file checks directly from java.io.File; a null file gives false for both.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.delegate;

import java.io.File;

/**
 * FileDelegate on the phone's file system.
 */
public class FileDelegateImpl implements FileDelegate {
    @Override
    public boolean exists(File file) {
        return file != null && file.exists();
    }

    @Override
    public boolean isFile(File file) {
        return file != null && file.isFile();
    }
}
