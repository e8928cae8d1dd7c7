/*
 * Forwards each of the three navigation calls unchanged to the VirtualDomain singleton, looking it
 * up on every call rather than holding it, so it needs no setup of its own.
 */
package com.galdarix.uhome.uplus.plugin.upvdnplugin.impl;

import android.os.Bundle;

import com.galdarix.uhome.uplus.plugin.upvdnplugin.VdnProvider;
import com.galdarix.uhome.vdn.PageResultListener;
import com.galdarix.uhome.vdn.VirtualDomain;

/**
 * The default provider: the app's VDN router.
 */
public class VdnProviderImpl implements VdnProvider {

    @Override
    public void goToPage(String url) {
        VirtualDomain.getInstance().goToPage(url);
    }

    @Override
    public void goToPageForResult(String url, PageResultListener listener) {
        VirtualDomain.getInstance().goToPageForResult(url, listener);
    }

    @Override
    public void goBackWithResult(Bundle bundle) {
        VirtualDomain.getInstance().goBackWithResult(bundle);
    }
}
