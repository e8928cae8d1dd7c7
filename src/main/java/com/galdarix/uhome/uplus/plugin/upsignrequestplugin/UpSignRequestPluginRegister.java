/*
 * Registers three sign-request action names with PluginActionManager, each paired with the fully
 * qualified name of its action class.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class UpSignRequestPluginRegister {

    public static void registerAction() {

        // The class names are plain strings that the compiler does not check, so moving or
        // renaming an action class requires changing the matching string.
        PluginActionManager.getInstance().appendActionClassString("signRequestForSignRequest",
                "com.galdarix.uhome.uplus.plugin.upsignrequestplugin.action.UpSignRequestAction");
        PluginActionManager.getInstance().appendActionClassString("dynamicSignRequestForSignRequest",
                "com.galdarix.uhome.uplus.plugin.upsignrequestplugin.action.UpDynamicSignRequestAction");
        PluginActionManager.getInstance().appendActionClassString("getSpecialSignForSignRequest",
                "com.galdarix.uhome.uplus.plugin.upsignrequestplugin.action.UpGetSpecialSignRequestAction");
    }

}
