package com.galdarix.uhome.uplus.plugin.upsystemplugin;

import android.content.Context;

import com.galdarix.uhome.uplus.plugin.upsystemplugin.model.ShortcutBean;

/**
 * Creates a desktop shortcut for the system plugin; set by the app through
 * UpSystemPluginManager.setShortCutProvider.
 */
public interface IShortCutProvider {

    /**
     * Returns "000000" when the shortcut was created, another code otherwise.
     */
    String createShortCut(Context context, ShortcutBean shortcutBean);
}
