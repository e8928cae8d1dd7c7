package com.galdarix.uhome.uplus.plugin.upalbumplugin.provider;

import android.app.Activity;

import com.galdarix.uhome.uplus.PhotoResultCallBack;

import org.json.JSONObject;

public interface AlbumNativeProvider {
    /**
     * Opens the phone's own album (type 1) for the arguments; the choice comes to the callback.
     */
    void goToPageForResult(int type, Activity activity, JSONObject args, PhotoResultCallBack callBack);
}
