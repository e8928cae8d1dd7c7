package com.galdarix.uhome.uplus.plugin.upalbumplugin.provider;

import com.galdarix.uhome.uplus.PhotoResultCallBack;

public interface AlbumVdnProvider {
    /**
     * Opens the page of url; its result comes to the callback.
     */
    void goToPageForResult(String url, PhotoResultCallBack callBack);
}
