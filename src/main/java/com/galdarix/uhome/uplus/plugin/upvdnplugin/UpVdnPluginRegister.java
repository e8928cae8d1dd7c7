/*
 * Adds three VDN action names to the shared PluginActionManager, each mapped to the fully
 * qualified name of the action class that handles it.
 */
package com.galdarix.uhome.uplus.plugin.upvdnplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class UpVdnPluginRegister {


    public static void registerAction() {
        // Class names are passed as plain strings, so the compiler does not check that they match
        // real classes.
        PluginActionManager.getInstance().appendActionClassString("goToPageForVDN", "com.galdarix.uhome.uplus.plugin.upvdnplugin.action.UpGoToPageAction");
        PluginActionManager.getInstance().appendActionClassString("goToPageForResultForVDN", "com.galdarix.uhome.uplus.plugin.upvdnplugin.action.UpGoToPageForResultAction");
        PluginActionManager.getInstance().appendActionClassString("goBackWithResultForVDN", "com.galdarix.uhome.uplus.plugin.upvdnplugin.action.UpGoBackWithResultAction");
    }
}
