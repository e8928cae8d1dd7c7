/*
 * Registers both time-zone plugin actions with PluginActionManager, pairing each action name with
 * its fully qualified class name.
 */
package com.galdarix.uhome.updevicesettingplugin.plugin;

import com.galdarix.uhome.updevicesettingplugin.plugin.action.GetTimeZoneTimeZone;
import com.galdarix.uhome.updevicesettingplugin.plugin.action.SetUpTimeZoneTimeZone;
import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class UpDeviceSettingPluginRegister {

    public static void registerAction() {
        // The class names are plain strings, so moving or renaming an action class needs the
        // matching string changed too.
        PluginActionManager.getInstance().appendActionClassString(GetTimeZoneTimeZone.ACTION_NAME,
                "com.galdarix.uhome.updevicesettingplugin.plugin.action.GetTimeZoneTimeZone");
        PluginActionManager.getInstance().appendActionClassString(SetUpTimeZoneTimeZone.ACTION_NAME,
                "com.galdarix.uhome.updevicesettingplugin.plugin.action.SetUpTimeZoneTimeZone");
    }

}
