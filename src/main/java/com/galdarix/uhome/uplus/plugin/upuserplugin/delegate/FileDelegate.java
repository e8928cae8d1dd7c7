package com.galdarix.uhome.uplus.plugin.upuserplugin.delegate;

import java.io.File;

/**
 * The file checks of the user plugin (the avatar to upload must be an existing file).
 */
public interface FileDelegate {
    boolean exists(File file);

    boolean isFile(File file);
}
