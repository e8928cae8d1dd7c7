package com.galdarix.uhome.uplus.plugin.upfacebookplugin.provider;

import android.content.Context;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;

/**
 * The save path names a new file. The outcome is delivered asynchronously through callback rather
 * than returned.
 */
public interface FbDownLoadProvider {
    /**
     * this method is plugin interface
     * :download via net
     *
     * @param context     your scene context
     * @param request     your picture url
     * @param saveURI     path to save the file to
     * @param callback    your callback
     */
    void downLoadFile(Context context, String request,String saveURI, UpBaseCallback<String> callback);
}
