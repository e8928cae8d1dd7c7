package com.galdarix.uhome.uplus.plugin.upvdnplugin;

import android.os.Bundle;

import com.galdarix.uhome.vdn.PageResultListener;

/**
 * Page navigation used by the VDN actions. UpVdnPluginManager.init installs the default, and
 * setVdnProvider can replace it.
 */
public interface VdnProvider {

    void goToPage(String url);

    void goToPageForResult(String url, PageResultListener listener);

    void goBackWithResult(Bundle bundle);
}
