/*
 * Registers each permission action name in the shared action manager together with the fully
 * qualified name of the class that handles it.
 */
package com.galdarix.uhome.uplus.plugin.uppermissionplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class UpPermissionPluginRegister {

    /**
     * 注册 action
     */
    public static void registerAction(){
        // The class names are plain strings, so the compiler does not check them. Moving or
        // renaming an action class means updating its string here too.
        PluginActionManager actionManager = PluginActionManager.getInstance();
        actionManager.appendActionClassString("queryPermissionForPlugin", "com.galdarix.uhome.uplus.plugin.uppermissionplugin.action.UpQueryPermission");
        actionManager.appendActionClassString("requestPermissionForPlugin", "com.galdarix.uhome.uplus.plugin.uppermissionplugin.action.UpRequestPermission");
        actionManager.appendActionClassString("requestPermissionOldForPlugin", "com.galdarix.uhome.uplus.plugin.uppermissionplugin.action.UpRequestPermissionOld");
        actionManager.appendActionClassString("openSystemPermissionForPlugin", "com.galdarix.uhome.uplus.plugin.uppermissionplugin.action.UpOpenSystemPermissionAction");
        actionManager.appendActionClassString("querySystemPermissionForPlugin", "com.galdarix.uhome.uplus.plugin.uppermissionplugin.action.UpQuerySystemPermissionAction");
        actionManager.appendActionClassString("queryAccuracyLocationPermissionForPlugin", "com.galdarix.uhome.uplus.plugin.uppermissionplugin.action.QueryAccuracyLocationPermissionAction");
    }
}
