/*
 * Binds the discover plugin's five action names to constructor references in the shared
 * PluginActionManager, so a caller can create an action from its name.
 */
package com.galdarix.uhome.uplus.updiscoverdeviceplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.action.AddDeviceSearchListenerAction;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.action.GetDiscoverDevInfoAction;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.action.GetDiscoverDevInfoListAction;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.action.RemoveDeviceSearchListenerAction;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.action.StartScanAction;

public class UpDiscoverPluginRegister {

    public static void registerAction(){
        PluginActionManager pluginActionManager = PluginActionManager.getInstance();

        // The constant holds "AddListenerForDiscoverPlugin". The listener action answers to that
        // name through getAction as well.
        pluginActionManager.appendAction(AddDeviceSearchListenerAction.ACTION_NAME, AddDeviceSearchListenerAction::new);
        pluginActionManager.appendAction("RemoveListenerForDiscoverPlugin", RemoveDeviceSearchListenerAction::new);
        pluginActionManager.appendAction("GetDevInfoForDiscoverPlugin", GetDiscoverDevInfoAction::new);
        pluginActionManager.appendAction("StartScanForDiscoverPlugin", StartScanAction::new);

        // Every name here ends in "ForDiscoverPlugin", so these actions cannot collide with other
        // plugins' action names in the same manager.
        pluginActionManager.appendAction("GetDevInfoListForDiscoverPlugin", GetDiscoverDevInfoListAction::new);

    }
}
