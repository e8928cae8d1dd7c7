/*
 * Opens a URL through the VirtualDomain singleton and hands its result to the plugin's photo
 * callback.
 */
package com.galdarix.uhome.uplus.plugin.upalbumplugin.impl;

import com.galdarix.uhome.uplus.PhotoResultCallBack;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.provider.AlbumVdnProvider;
import com.galdarix.uhome.vdn.VirtualDomain;

/**
 * The app's VDN router.
 */
public class AlbumVdnProviderImpl implements AlbumVdnProvider {
    @Override
    public void goToPageForResult(String url, PhotoResultCallBack callBack) {
        // The method reference adapts the callback's onResult to the router's result listener.
        VirtualDomain.getInstance().goToPageForResult(url, callBack::onResult);
    }
}
