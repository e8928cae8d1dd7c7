/*
 * Registers two plugin action names with PluginActionManager, each mapped to a fully qualified
 * action class name.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager

object UpLocationPluginRegister {
    @JvmStatic
    fun registerAction() {
        // Class names are plain strings, so renaming or moving these classes is not caught at
        // compile time.
        PluginActionManager.getInstance().appendActionClassString("getLocationForGPS", "com.galdarix.uhome.seasia.plugin.uplocationplugin.action.UpGetLocationInfoAction")
        PluginActionManager.getInstance().appendActionClassString("locationEnabledChange", "com.galdarix.uhome.seasia.plugin.uplocationplugin.action.LocationEnabledChangeAction")
    }
}
