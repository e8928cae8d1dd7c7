package com.galdarix.uhome.uplus.plugin.upalbumplugin.provider;

import android.content.Context;

public interface FileUtilProvider {
    boolean isImageFile(String path);

    /**
     * A copy of the image at most maxKb large (the path itself when it is small enough).
     */
    String zipFile(Context context, String path, int maxKb);

    String encodeBase64File(String path) throws Exception;
}
