/*
 * Registers the login action with the shared PluginActionManager, mapping ACTION_NAME to the
 * action's class name given as a string.
 */
package com.galdarix.uhome.uplus.plugin.upfacebookplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.upfacebookplugin.action.UpFaceBookLogin;

public class UpFaceBookPluginRegister {

    public static void registerAction() {
        // The string must match UpFaceBookLogin's fully qualified name, so moving or renaming the
        // class means updating it here.
        PluginActionManager.getInstance().appendActionClassString(UpFaceBookLogin.ACTION_NAME, "com.galdarix.uhome.uplus.plugin.upfacebookplugin.action.UpFaceBookLogin");
    }
}
