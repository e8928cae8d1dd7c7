/*
 * Forwards each navigation call unchanged to the VirtualDomain given at construction. It adds no
 * checks of its own, so URL validation happens before these methods are called.
 */
package com.galdarix.uhome.uplus.plugins.vdn;

import android.os.Bundle;

import com.galdarix.uhome.vdn.PageResultListener;
import com.galdarix.uhome.vdn.VirtualDomain;

/**
 * The page navigation of the H5 modules' VDN actions, over the app's virtual domain.
 */
public class UpVdnPlugin {

    /**
     * One domain per plugin instance, fixed for its lifetime.
     */
    private final VirtualDomain virtualDomain;

    public UpVdnPlugin(VirtualDomain virtualDomain) {
        this.virtualDomain = virtualDomain;
    }

    public void goToPage(String url) {
        virtualDomain.goToPage(url);
    }

    /**
     * The listener is passed through as is; the domain decides when it is called.
     */
    public void goToPageForResult(String url, PageResultListener listener) {
        virtualDomain.goToPageForResult(url, listener);
    }

    public void goBack() {
        virtualDomain.goBack();
    }

    public void goBackWithResult(Bundle bundle) {
        virtualDomain.goBackWithResult(bundle);
    }
}
