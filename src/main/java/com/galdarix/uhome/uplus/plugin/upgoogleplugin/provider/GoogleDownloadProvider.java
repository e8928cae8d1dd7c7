/*
 * Contract for downloading downloadUrl into filePath, reporting a String result through the
 * callback.
 */
package com.galdarix.uhome.uplus.plugin.upgoogleplugin.provider;

import android.content.Context;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;

public interface GoogleDownloadProvider {
    void downLoadFile(Context context, String downloadUrl, String filePath, UpBaseCallback<String> callback);
}
