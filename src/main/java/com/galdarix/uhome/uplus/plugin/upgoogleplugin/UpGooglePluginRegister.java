/*
 * Registers each Google action with PluginActionManager, pairing its action name with the fully
 * qualified class name given as a string.
 */
package com.galdarix.uhome.uplus.plugin.upgoogleplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.action.UpGoogleSignInAction;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.action.UpGoogleSignOutAction;

public class UpGooglePluginRegister {

    public static void registerAction() {
        // The class names are plain strings, so the compiler will not catch a rename or a package
        // move of the action classes; these strings must be updated by hand.
        PluginActionManager.getInstance().appendActionClassString(UpGoogleSignInAction.ACTION_NAME, "com.galdarix.uhome.uplus.plugin.upgoogleplugin.action.UpGoogleSignInAction");
        PluginActionManager.getInstance().appendActionClassString(UpGoogleSignOutAction.ACTION_NAME, "com.galdarix.uhome.uplus.plugin.upgoogleplugin.action.UpGoogleSignOutAction");
    }
}
