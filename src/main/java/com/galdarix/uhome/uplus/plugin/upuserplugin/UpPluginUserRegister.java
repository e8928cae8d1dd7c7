/*
 * Registers twelve user plugin actions with the shared PluginActionManager. Each pairing links an
 * action name ending in "ForUser" to a class name string in the upuserplugin action package. The
 * first seven cover user info, refresh, OAuth data, login status and log-out. Four cover
 * addresses, and the last covers avatar updates.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class UpPluginUserRegister {

    /**
     * None of these class strings is checked by the compiler, so renaming or moving an action
     * class requires changing its string here. The action name in each pair must match the name
     * callers use.
     */
    public static void registerAction() {
        PluginActionManager.getInstance().appendActionClassString("getUserInfoForUser", "com.galdarix.uhome.uplus.plugin.upuserplugin.action.GetUserInfoAction");
        PluginActionManager.getInstance().appendActionClassString("refreshUserForUser", "com.galdarix.uhome.uplus.plugin.upuserplugin.action.RefreshUserAction");
        PluginActionManager.getInstance().appendActionClassString("updateUserInfoForUser", "com.galdarix.uhome.uplus.plugin.upuserplugin.action.UpdateUserInfoAction");
        PluginActionManager.getInstance().appendActionClassString("updateOauthDataForUser", "com.galdarix.uhome.uplus.plugin.upuserplugin.action.UpdateOauthDataAction");
        PluginActionManager.getInstance().appendActionClassString("getOauthDataForUser", "com.galdarix.uhome.uplus.plugin.upuserplugin.action.GetOauthDataAction");
        PluginActionManager.getInstance().appendActionClassString("getLoginStatusForUser", "com.galdarix.uhome.uplus.plugin.upuserplugin.action.GetLoginStatusAction");
        PluginActionManager.getInstance().appendActionClassString("logOutForUser", "com.galdarix.uhome.uplus.plugin.upuserplugin.action.LogOutAction");

        // The address group: create, edit, delete and fetch, each registered as a separate action
        // class.
        PluginActionManager.getInstance().appendActionClassString("createAddressForUser", "com.galdarix.uhome.uplus.plugin.upuserplugin.action.CreateAddressAction");
        PluginActionManager.getInstance().appendActionClassString("editAddressForUser", "com.galdarix.uhome.uplus.plugin.upuserplugin.action.EditAddressAction");
        PluginActionManager.getInstance().appendActionClassString("deleteAddressForUser", "com.galdarix.uhome.uplus.plugin.upuserplugin.action.DeleteAddressAction");
        PluginActionManager.getInstance().appendActionClassString("getAddressesForUser", "com.galdarix.uhome.uplus.plugin.upuserplugin.action.GetAddressAction");

        // Avatar updating is registered on its own, apart from the user info update action.
        PluginActionManager.getInstance().appendActionClassString("updateAvatarForUser", "com.galdarix.uhome.uplus.plugin.upuserplugin.action.UpdateAvatarAction");
    }
}
